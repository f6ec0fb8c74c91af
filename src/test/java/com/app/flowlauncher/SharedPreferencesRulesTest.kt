package com.app.flowlauncher

import com.app.flowlauncher.Utils.UserHandle
import com.app.flowlauncher.allApps.AllAppsSealedModel.AppInfoModel
import com.app.flowlauncher.feeds.Todo
import com.app.flowlauncher.widgets.WidgetModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The stored rules the hidden apps, todo, widget and passcode screens rest on.
 */
@RunWith(RobolectricTestRunner::class)
class SharedPreferencesRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = SharedPreferencesHelper(app)

    @Test
    fun hiddenAppToggleMatchesPackageAndUser() {
        // The default user handle reports user 0, as the hashCode check below shows.
        val mine = AppInfoModel("com.example.mail", "com.example.mail", "Mail")
        val work = mine.copy(userHandle = UserHandle(android.os.UserHandle.of(10)))
        prefs.setHiddenApps(mine)
        prefs.setHiddenApps(work)
        // UserHandle.hashCode returns the user id, giving 0 and 10 here.
        assertEquals(listOf(0, 10), prefs.hiddenApps.map { it.userHandle!!.realHandle.hashCode() })

        // The same package and user with a different label removes the entry, so the label plays
        // no part in the match.
        prefs.setHiddenApps(mine.copy(labelName = "Renamed"))
        assertEquals(listOf(work.userHandle!!.realHandle), prefs.getHiddenApps().map { it.userHandle!!.realHandle })
    }

    @Test
    fun todoEditsReachLiveDataOfAnotherInstance() {
        val seen = mutableListOf<String>()
        // A second helper instance is observed, so the test proves the updates come from the
        // stored value rather than from one object's own state.
        SharedPreferencesHelper(app).getTodayTodoLive().observeForever { seen.add(it) }

        prefs.setTodayTodoList(Todo("Write", false), null)
        // Index 5 is past the end of a one-item list and still appends, while index 0 below
        // replaces the first item.
        prefs.setTodayTodoList(Todo("Read", false), 5)
        prefs.setTodayTodoList(Todo("Write", true), 0)
        assertEquals(listOf(Todo("Write", true), Todo("Read", false)), prefs.todayTodoList)

        prefs.deleteTodoList(0)
        assertEquals(listOf(Todo("Read", false)), prefs.getTodayTodoList())
        // Five emissions are seen: the initial "" plus one for each of the four edits. The last is
        // the list as JSON.
        assertEquals(5, seen.size)
        assertEquals("", seen.first())
        assertEquals("[{\"task\":\"Read\",\"isCompleted\":false}]", seen.last())
    }

    @Test
    fun widgetListStartsWithFlowWidgetsAndPasscodeUnset() {
        // Before anything is saved the list holds -1, -2 and -3. Added ids go at the end, and
        // removal is by widget id.
        assertEquals(listOf(-1, -2, -3), prefs.getSelectedAppWidgetsSync().map { it.widgetId })
        prefs.setSelectedAppWidgets(WidgetModel(42))
        prefs.removeSelectedAppWidget(-2)
        assertEquals(listOf(-1, -3, 42), prefs.getSelectedAppWidgetsSync().map { it.widgetId })

        // An unset passcode reads -1 and an unset recovery question reads as empty.
        assertEquals(-1, prefs.privacyPasscode)
        assertEquals("", prefs.recoveryQuestion)
    }
}
