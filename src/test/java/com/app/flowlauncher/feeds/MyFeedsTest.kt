package com.app.flowlauncher.feeds

import android.graphics.Paint
import android.provider.AlarmClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.databinding.FeedCalendarBinding
import com.app.flowlauncher.databinding.FeedHeaderBinding
import com.app.flowlauncher.databinding.FeedScreenTimeBinding
import com.app.flowlauncher.databinding.FeedTodoBinding
import com.app.flowlauncher.homeScreen.HomeActivity
import com.app.flowlauncher.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class MyFeedsTest {

    private fun HomeActivity.todoList() = row<FeedTodoBinding>().todoRecycler

    private fun HomeActivity.taskTexts() = (1 until todoList().childCount)
        .map { todoList().getChildAt(it).findViewById<TextView>(R.id.todo_text) }

    private fun HomeActivity.saveInDialog(text: String?, expectedText: String = "") {
        val dialog = shown<AddTodoDialog>()!!.requireView()
        val field = dialog.findViewById<EditText>(R.id.notes_edit_text)
        assertEquals(expectedText, field.text.toString())
        field.setText(text)
        dialog.findViewById<View>(R.id.save_button).performClick()
        idle()
    }

    @Test
    fun todosAreAddedEditedCompletedAndSwipedAway() {
        val activity = openFeed()
        val prefs = SharedPreferencesHelper(activity)
        listOf("Buy milk", "Call mom").forEach {
            activity.row<FeedTodoBinding>().addTodo.performClick()
            idle()
            activity.saveInDialog(it)
        }
        assertEquals(listOf(Todo("Buy milk", false), Todo("Call mom", false)), prefs.todayTodoList)
        assertEquals(listOf("Buy milk", "Call mom"), activity.taskTexts().map { it.text.toString() })

        // Child 2 is the second task, so its dialog opens holding "Call mom".
        activity.todoList().getChildAt(2).performLongClick()
        idle()
        activity.saveInDialog("Call dad", expectedText = "Call mom")

        // Tapping a task's text marks it done, both in storage and with the strike-through paint
        // flag.
        activity.taskTexts()[0].performClick()
        idle()
        assertEquals(listOf(Todo("Buy milk", true), Todo("Call dad", false)), prefs.todayTodoList)
        val (first, second) = activity.taskTexts()
        assertEquals("Call dad", second.text.toString())
        assertTrue(first.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals(0, second.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG)

        // A 300 px swipe to the right removes the second task from the store and from the list.
        drag(activity.todoList(), activity.todoList().getChildAt(2), dx = 300f, dy = 0f)
        assertEquals(listOf(Todo("Buy milk", true)), prefs.todayTodoList)
        assertEquals(listOf("Buy milk"), activity.taskTexts().map { it.text.toString() })
    }

    @Test
    fun headerOpensTheClockAndSettings() {
        val activity = openFeed()
        val header = activity.row<FeedHeaderBinding>()
        header.dateTime.performClick()
        // The date-time view opens the alarms screen; the settings icon opens SettingsActivity.
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(activity).nextStartedActivity.action)
        header.settings.performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFlowWidgetMovedByItsHandleKeepsItsPlace() {
        val activity = openFeed()
        val calendar = activity.row<FeedCalendarBinding>()
        calendar.root.performLongClick()
        idle()
        // For this row, the edit dialog's resize button is labelled Move Widget and brings up the
        // drag handle.
        activity.shown<WidgetEditDialog>()!!.requireView().findViewById<TextView>(R.id.resize_widget).apply {
            assertEquals("Move Widget", text.toString())
            performClick()
        }
        idle()
        assertEquals(View.VISIBLE, calendar.dragHandle.visibility)

        // The heights of the two rows under the calendar, plus 40 px, carry it past both.
        val below = activity.row<FeedTodoBinding>().root.height + activity.row<FeedScreenTimeBinding>().root.height
        drag(activity.feed, calendar.dragHandle, dx = 0f, dy = below + 40f)
        assertEquals(listOf(-2, -3, -1),
            SharedPreferencesHelper(activity).getSelectedAppWidgetsSync().map { it.widgetId })
        assertEquals(listOf("FeedHeaderBinding", "FeedTodoBinding", "FeedScreenTimeBinding",
            "FeedCalendarBinding", "FeedFooterBinding"), activity.rows().map { it.javaClass.simpleName })
        assertEquals(View.GONE, activity.row<FeedCalendarBinding>().dragHandle.visibility)

        // A touch and release on a handle without a move keeps the order, shown and stored.
        val todo = activity.row<FeedTodoBinding>()
        todo.root.performLongClick()
        idle()
        activity.shown<WidgetEditDialog>()!!.requireView().findViewById<TextView>(R.id.resize_widget).performClick()
        idle()
        // Zero movement: down, ten moves in place, then up.
        drag(activity.feed, todo.dragHandle, dx = 0f, dy = 0f)
        assertEquals(listOf(-2, -3, -1),
            SharedPreferencesHelper(activity).getSelectedAppWidgetsSync().map { it.widgetId })
        assertEquals(listOf("FeedHeaderBinding", "FeedTodoBinding", "FeedScreenTimeBinding",
            "FeedCalendarBinding", "FeedFooterBinding"), activity.rows().map { it.javaClass.simpleName })
    }
}
