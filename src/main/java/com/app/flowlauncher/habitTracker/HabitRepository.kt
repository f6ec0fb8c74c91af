/*
 * Wraps HabitDao so that single reads and writes run on Dispatchers.IO, while the full habit list
 * is passed through unchanged as the DAO's Flow. Insert and delete report their results through
 * callbacks that run inside the IO context, not on the caller's thread, so UI work in them must
 * switch back.
 */
package com.app.flowlauncher.habitTracker

import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class HabitRepository @Inject constructor(
    private val habitDao: HabitDao
) {

    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

        suspend fun addHabit(habit: Habit, onHabitAdded:(habitAddedId: Long) -> Unit) = withContext(ioDispatcher) {
            val habitAddedId = habitDao.insertHabit(habit)
            onHabitAdded(habitAddedId)
        }

    suspend fun deleteHabit(habitId: Long, onHabitDeleted: (deletedCount: Int) -> Unit) = withContext(ioDispatcher) {
        val deletedCount = habitDao.deleteHabit(habitId)
        onHabitDeleted(deletedCount)
    }

    fun getAllHabitsFlow() : Flow<List<Habit>> {
        return habitDao.getAllHabitsFlow()
    }

    suspend fun getHabitById(habitId: Long) : Habit = withContext(ioDispatcher) {
        return@withContext habitDao.getHabitById(habitId)
    }

    /**
     * Reads the habit, adds the date if it is absent or removes it if it is present, then saves a
     * copy; toggling the same date twice leaves the list as it started.
     */
    suspend fun toggleDateCompletion(habitId: Long, date: String) = withContext(ioDispatcher) {
        val habit = habitDao.getHabitById(habitId)
        val updatedDates = habit.completedDates.toMutableList().apply {
            if (contains(date)) remove(date) else add(date)
        }
        habitDao.updateHabit(habit.copy(completedDates = updatedDates))
    }

}
