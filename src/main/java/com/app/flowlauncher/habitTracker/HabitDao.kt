/*
 * Room generates the code for adding, removing, reading and updating habits. Only getAllHabitsFlow
 * is observable; the other calls block the thread they run on.
 */
package com.app.flowlauncher.habitTracker

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Called from HabitRepository on the IO dispatcher.
 */
@Dao
interface HabitDao {

    @Insert
    fun insertHabit(habit: Habit): Long

    /**
     * Returns the number of rows removed: 1 when a habit with that id existed, 0 otherwise.
     */
    @Query("DELETE FROM habits WHERE id = :habitId")
    fun deleteHabit(habitId: Long): Int

    @Query("SELECT * FROM habits ORDER BY id DESC")
    fun getAllHabitsFlow(): Flow<List<Habit>>

    @Query("SELECT * FROM habits WHERE id = :habitId")
    fun getHabitById(habitId: Long): Habit

    @Update
    fun updateHabit(habit: Habit)
}
