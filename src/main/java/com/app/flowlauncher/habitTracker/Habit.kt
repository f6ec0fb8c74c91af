/*
 * Room stores each habit as one row of the habits table. The nested converter turns the list of
 * completed dates into a single JSON text column, because Room cannot store a list column on its
 * own.
 */
package com.app.flowlauncher.habitTracker

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A tracked habit; completedDates holds the "yyyy-MM-dd" days marked done.
 */
@Entity(tableName = "habits")
@TypeConverters(Habit.DatesConverter::class)
data class Habit(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val themeId: Int,
    val habitCategoryId: Int,
    val completedDates: List<String> = emptyList()
) {
    class DatesConverter {
        @TypeConverter
        fun fromDates(dates: List<String>): String = Gson().toJson(dates)

        /**
         * Room calls this when it reads a row. The TypeToken keeps the List<String> element type,
         * which type erasure would otherwise hide from Gson.
         */
        @TypeConverter
        fun toDates(json: String): List<String> =
            Gson().fromJson(json, object : TypeToken<List<String>>() {}.type)
    }
}
