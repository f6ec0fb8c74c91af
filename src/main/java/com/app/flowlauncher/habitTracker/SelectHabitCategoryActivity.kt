/*
 * Second step of habit creation. It reads the habit name from the launching intent and lists the
 * categories. A category tap asks HabitViewModel to insert a Habit with that category and a random
 * theme, and the activity closes when habitInserted emits.
 */
package com.app.flowlauncher.habitTracker

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.dagger.modules.ViewModelFactory
import com.app.flowlauncher.databinding.ActivitySelectHabitCategoryBinding
import javax.inject.Inject

class SelectHabitCategoryActivity : BaseActivity() {
    private lateinit var binding: ActivitySelectHabitCategoryBinding
    private lateinit var habitViewModel: HabitViewModel

    /**
     * This must be injected before onCreate reaches the ViewModelProvider call. Otherwise the
     * lateinit access throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySelectHabitCategoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        habitViewModel = ViewModelProvider(this, viewModelFactory).get(HabitViewModel::class.java)

        val habitName = intent.getStringExtra("habitName")
        // Each tap inserts a new habit, so tapping twice before the activity finishes can insert
        // two habits.
        val categoryAdapter = SelectCategoryAdapter(HabitManager.getHabitCategories()) { categoryId ->
            habitViewModel.addHabit(
                Habit(
                name = habitName.toString(),
                    themeId = (HabitManager.getThemes().indices).random(),
                habitCategoryId = categoryId
            )
            )
        }

        // Any emission finishes the activity. The observer is tied to this activity's lifecycle,
        // so it stops once the activity is destroyed.
        habitViewModel.habitInserted.observe(this){
            finish()
        }

        binding.categoryRecyclerView.adapter = categoryAdapter
    }
}
