/*
 * Connects the habit screens to HabitRepository. The init block copies the repository's flow of
 * all habits into habits for as long as the view model lives. Add, delete and toggle each launch a
 * coroutine in viewModelScope, and add and delete report their results through the two public
 * LiveData fields. Clearing the view model cancels all of this work.
 */
package com.app.flowlauncher.habitTracker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.launch

class HabitViewModel @Inject constructor(
    private val habitRepository: HabitRepository
) : ViewModel() {

    private val _habits = MutableLiveData<List<Habit>>()
    val habits: LiveData<List<Habit>> = _habits

    /**
     * The id of each inserted habit, and the row count of each delete.
     */
    val habitInserted = MutableLiveData<Long>()
    val habitDeleted = MutableLiveData<Int>()

    init {
        viewModelScope.launch {
            // Setting value directly works here because collect resumes on viewModelScope's main
            // dispatcher.
            habitRepository.getAllHabitsFlow().collect { _habits.value = it }
        }
    }

    fun addHabit(habit: Habit) {
        viewModelScope.launch {
            // postValue lets the callback post the new id from whatever thread the repository
            // calls it on.
            habitRepository.addHabit(habit) { habitInserted.postValue(it) }
        }
    }

    fun deleteHabit(habitId: Long) {
        viewModelScope.launch {
            habitRepository.deleteHabit(habitId) { habitDeleted.postValue(it) }
        }
    }

    fun toggleDateCompletion(habitId: Long, date: String) {
        viewModelScope.launch {
            // Nothing is posted back from this call. The screen sees the change only when it
            // arrives through the habits flow.
            habitRepository.toggleDateCompletion(habitId, date)
        }
    }
}
