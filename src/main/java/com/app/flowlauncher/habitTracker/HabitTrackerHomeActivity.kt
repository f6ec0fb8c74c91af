/*
 * Builds the habit tracker home screen: it inflates the layout, obtains the HabitViewModel through
 * the injected factory, records the first-run status, and feeds the observed habit list into a
 * recycler adapter. The adapter reports three user actions back here: toggling a day's completion,
 * adding a habit, and opening a habit's settings. The injected fields must be filled before
 * onCreate reads them, otherwise the lateinit access throws.
 */
package com.app.flowlauncher.habitTracker

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.dagger.modules.ViewModelFactory
import com.app.flowlauncher.databinding.ActivityHabitTrackerHomeLayoutBinding
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HabitTrackerHomeActivity : BaseActivity() {

    internal lateinit var binding: ActivityHabitTrackerHomeLayoutBinding
    internal lateinit var habitAdapter: HabitsRecyclerAdapter
    private lateinit var habitViewModel: HabitViewModel

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHabitTrackerHomeLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The provider is scoped to this activity, so the same view model instance survives
        // configuration changes.
        habitViewModel = ViewModelProvider(this, viewModelFactory).get(HabitViewModel::class.java)

        // Runs on every creation of this screen, not only the first.
        sharedPreferencesHelper.setHabitTrackerFtuxStatus()

        // The three lambdas are positional: a day tap, then the add action, then the settings
        // action with the habit id.
        habitAdapter = HabitsRecyclerAdapter({ habitId, day, view ->
            Utils.vibrate(view)
            habitViewModel.toggleDateCompletion(habitId, day)
        }, {
            startActivity(Intent(this, EnterHabitNameActivity::class.java))
        }, { habitId ->
            val bundle = Bundle()
            // The id travels in the fragment's arguments bundle, so it is restored if the dialog
            // is recreated.
            bundle.putLong("HABIT_ID", habitId)
            val habitSettingsDialog = HabitSettingsDialog()
            habitSettingsDialog.arguments = bundle
            habitSettingsDialog.show(supportFragmentManager, "")
        })

        binding.habitsListRecyclerView.adapter = habitAdapter
        // The observer is bound to this activity's lifecycle, and each emission hands the whole
        // list to the adapter.
        habitViewModel.habits.observe(this) { habits ->
            lifecycleScope.launch(Dispatchers.Main) {
                Log.i("Habits", habits.size.toString())
                habitAdapter.addHabit(habits)
                // With four habits the list jumps back to position 0. With three or fewer it keeps
                // its current scroll.
                if (habits.size > 3) {
                    binding.habitsListRecyclerView.layoutManager!!.scrollToPosition(0)
                }
            }
        }
    }
}
