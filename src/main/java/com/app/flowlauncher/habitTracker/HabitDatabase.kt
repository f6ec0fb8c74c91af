/*
 * Room database that holds only the habits table, at schema version 1, with habitDao as its single
 * access point.
 */
package com.app.flowlauncher.habitTracker

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [Habit::class], version = 1, exportSchema = false)
abstract class HabitDatabase : RoomDatabase() {
    abstract fun habitDao(): HabitDao
}
