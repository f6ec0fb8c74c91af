/*
 * Walks the habit tracker screens with the opened and waitFor helpers. The first test checks that,
 * for a user who has not paid, the widgets screen's next button finishes it without starting
 * anything. The second names a habit past the validation toasts, picks a category, then marks and
 * clears today on the home screen and deletes the habit from its settings dialog, watching the
 * view model's habits LiveData throughout.
 */
package com.app.flowlauncher.habitTracker

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.R
import com.app.flowlauncher.opened
import com.app.flowlauncher.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HabitTrackerTest {

    @Test
    fun unpaidUserIsTurnedBackAtTheWidgetsScreen() {
        val tracker = Robolectric.buildActivity(HabitTrackerActivity::class.java).setup().get()
        tracker.binding.playButton.performClick()
        val widgets = opened(tracker, HabitTrackerWidgets::class.java)

        widgets.findViewById<View>(R.id.next_btn).performClick()
        waitFor { widgets.isFinishing }
        assertNull(shadowOf(widgets).nextStartedActivity)
    }

    @Test
    fun habitIsNamedAddedMarkedClearedAndDeleted() {
        val naming = Robolectric.buildActivity(EnterHabitNameActivity::class.java).setup().get()
        val name = naming.findViewById<EditText>(R.id.habit_name_edit_text)
        val next = naming.findViewById<View>(R.id.next_play_btn)
        next.performClick()
        assertEquals("Enter Habit name", ShadowToast.getTextOfLatestToast())
        // 21 characters are refused, just as the empty name above was.
        name.setText("a".repeat(21))
        next.performClick()
        assertEquals("Habit name should be less than 20 chars", ShadowToast.getTextOfLatestToast())
        // Surrounding spaces are trimmed, so the card below shows Read.
        name.setText(" Read ")
        next.performClick()

        val category = opened(naming, SelectHabitCategoryActivity::class.java)
        val categories = category.findViewById<RecyclerView>(R.id.category_recycler_view)
        waitFor { categories.findViewHolderForAdapterPosition(1) != null }
        // Category position 1 is stored as habitCategoryId 1.
        categories.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitFor { category.isFinishing }

        // A fresh home screen reads the saved habit.
        val home = Robolectric.buildActivity(HabitTrackerHomeActivity::class.java).setup().get()
        val habits = ViewModelProvider(home, home.viewModelFactory).get(HabitViewModel::class.java).habits
        val list = home.binding.habitsListRecyclerView
        // With one habit the adapter holds 3 items and the card sits at position 1; after
        // deletion, 2 items remain.
        fun card() = list.findViewHolderForAdapterPosition(1)?.itemView
        waitFor { home.habitAdapter.itemCount == 3 && card() != null }
        assertEquals("Read", card()!!.findViewById<TextView>(R.id.habit_name).text)
        assertEquals(1, habits.value!!.single().habitCategoryId)

        // completedDates holds days in this yyyy-MM-dd form.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        fun tapToday() {
            // Date position 0 is today, and tapping it toggles today in completedDates.
            waitFor { card()?.findViewById<RecyclerView>(R.id.dates_recycler_view)?.findViewHolderForAdapterPosition(0) != null }
            card()!!.findViewById<RecyclerView>(R.id.dates_recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        tapToday()
        waitFor { habits.value!!.single().completedDates == listOf(today) }
        tapToday()
        waitFor { habits.value!!.single().completedDates.isEmpty() && card() != null }

        card()!!.performClick()
        waitFor { home.supportFragmentManager.fragments.any { it is HabitSettingsDialog } }
        val settings = home.supportFragmentManager.fragments.filterIsInstance<HabitSettingsDialog>().single()
        // In the settings dialog this view deletes the habit; the wait below checks the habit
        // list, the adapter and the dialog.
        settings.requireView().findViewById<View>(R.id.telegram_title).performClick()
        waitFor { habits.value!!.isEmpty() && home.habitAdapter.itemCount == 2 && home.supportFragmentManager.fragments.none { it is HabitSettingsDialog } }
    }
}
