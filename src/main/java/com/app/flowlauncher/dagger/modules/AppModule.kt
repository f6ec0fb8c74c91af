/*
 * Provides app-wide singletons built from the Application: one SharedPreferencesHelper and one
 * Room database stored as habits.db.
 */
package com.app.flowlauncher.dagger.modules

import android.app.Application
import androidx.room.Room
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.habitTracker.HabitDao
import com.app.flowlauncher.habitTracker.HabitDatabase
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object AppModule {

    @Provides
    @Singleton
    fun sharedPreferencesHelper(application: Application) = SharedPreferencesHelper(application)

    @Provides
    @Singleton
    fun habitDatabase(application: Application): HabitDatabase =
        Room.databaseBuilder(application, HabitDatabase::class.java, "habits.db").build()

    /**
     * Unscoped, but every call reads the DAO from the same singleton database.
     */
    @Provides
    fun habitDao(database: HabitDatabase): HabitDao = database.habitDao()
}
