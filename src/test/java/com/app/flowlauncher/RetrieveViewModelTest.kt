/*
 * Tests RetrieveViewModel against events added to a shadow UsageStatsManager and a calendar
 * content provider backed by in-memory SQL. Usage events become per-app foreground spans, with a
 * total, top three apps and a percentage against yesterday. The percentage stays null until
 * triggerEventsForYesterday has also run, so the calls must keep this order. Calendar rows come
 * back only after READ_CALENDAR is granted, and midnight from atNoon anchors every timestamp.
 */
package com.app.flowlauncher

import android.Manifest
import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract
import com.app.flowlauncher.feeds.MeetingModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.SimpleTimeZone
import java.util.TimeZone

/**
 * Usage spans and totals from UsageStatsManager events, and today's calendar events, as the feed
 * gets them. The default time zone is set so that it is noon now, keeping "today" and "yesterday" whole.
 */
@RunWith(RobolectricTestRunner::class)
class RetrieveViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val viewModel = RetrieveViewModel(app)
    /**
     * The original default zone is kept so restoreZone can put it back after each test.
     */
    private val zone = TimeZone.getDefault()
    private var midnight = 0L

    @Before
    fun atNoon() {
        val now = System.currentTimeMillis()
        // now % day is the time since UTC midnight, and the offset shifts local time to exactly
        // 12:00. Example: at 09:30 UTC the offset is 12h − 9.5h = +2.5h, and at 18:00 UTC it is
        // −6h. The offset always falls within ±12h, so the Int cast fits.
        TimeZone.setDefault(SimpleTimeZone((12 * HOUR - now % (24 * HOUR)).toInt(), "Noon"))
        midnight = now - 12 * HOUR
    }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun usageSpansTotalsTopAppsAndChangeAgainstYesterday() {
        val maps = ApplicationInfo().also { it.packageName = "com.example.maps"; it.nonLocalizedLabel = "Maps" }
        shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = maps.packageName; it.applicationInfo = maps })
        val usm = app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val now = System.currentTimeMillis()
        // Opens a span with a resume event and closes it with a background event, unless to is
        // null, which leaves the app in the foreground.
        fun use(pkg: String, from: Long, to: Long?) {
            shadowOf(usm).addEvent("com.example.$pkg", from, Event.ACTIVITY_RESUMED)
            to?.let { shadowOf(usm).addEvent("com.example.$pkg", it, Event.MOVE_TO_BACKGROUND) }
        }
        use("chat", midnight - 20 * HOUR, midnight - 20 * HOUR + 22 * MIN)
        use("mail", midnight - HOUR, null)
        // A pause closes the mail span that began before midnight. The expected list has no span
        // for it, so the 10 minutes after midnight are not counted today.
        shadowOf(usm).addEvent("com.example.mail", midnight + 10 * MIN, Event.ACTIVITY_PAUSED)
        use("mail", midnight + HOUR, midnight + HOUR + 30 * MIN)
        // The launcher's own package is the excluded list passed to triggerEvents. Mail resumed
        // inside this window still appears, so only the excluded package's events are dropped.
        shadowOf(usm).addEvent(app.packageName, midnight + 90 * MIN, Event.ACTIVITY_RESUMED)
        use("mail", midnight + 2 * HOUR, midnight + 2 * HOUR + 15 * MIN)
        shadowOf(usm).addEvent(app.packageName, midnight + 4 * HOUR, Event.ACTIVITY_PAUSED)
        use("maps", midnight + 5 * HOUR, midnight + 6 * HOUR)
        use("chat", midnight + 7 * HOUR, midnight + 7 * HOUR + 5 * MIN)
        // News is still open, so its span ends at the moment of processing, which the range check
        // below allows for.
        use("news", now - 13 * MIN, null)

        viewModel.triggerEvents(usm, listOf(app.packageName))
        assertNull(viewModel.getPercentageImp()!!.value)
        viewModel.triggerEventsForYesterday(usm, listOf(app.packageName))

        val spans = viewModel.getDisplayUsageEventsList()!!.value as MutableList
        // Maps is installed and shown by its label. Uninstalled packages fall back to their
        // package name.
        assertEquals(listOf(
            DisplayEventEntity("com.example.mail", "com.example.mail", midnight + HOUR, midnight + HOUR + 30 * MIN),
            DisplayEventEntity("com.example.mail", "com.example.mail", midnight + 2 * HOUR, midnight + 2 * HOUR + 15 * MIN),
            DisplayEventEntity("Maps", "com.example.maps", midnight + 5 * HOUR, midnight + 6 * HOUR),
            DisplayEventEntity("com.example.chat", "com.example.chat", midnight + 7 * HOUR, midnight + 7 * HOUR + 5 * MIN)
        ), spans.dropLast(1))
        assertEquals(now - 13 * MIN, spans.last().startTime)
        assertTrue(spans.last().endTime in now..System.currentTimeMillis())
        // Today's total is 45 + 60 + 5 + 13 = 123 min, formatted as "2h 3m".
        assertEquals("2h 3m", Constants.formatTotalTime(0, Constants.findTotalUsage(spans), false))
        // 50 matches (123 − 82) / 82, if yesterday counts chat's 22 minutes plus mail's hour up to
        // midnight.
        assertEquals(50, viewModel.getPercentageImp()!!.value)

        // The totals are keyed by display name and summed per app, so mail's two spans give 45
        // min. The top three are Maps 60, mail 45 and news 13, which leaves chat's 5 min out.
        viewModel.getTop3UsedApps(spans)
        val totals = viewModel.topThreeUsedAppsLiveData().value!!
        assertEquals(45 * MIN, totals["com.example.mail"])
        assertEquals(
            listOf("Maps", "com.example.mail", "com.example.news"),
            totals.toList().sortedByDescending { it.second }.take(3).map { it.first })
        // Without seconds, anything under a minute formats as empty. With seconds on, "5s" is
        // appended.
        assertEquals("", Constants.formatTotalTime(0, 59_000, false))
        assertEquals("1h 2m 5s", Constants.formatTotalTime(0, HOUR + 2 * MIN + 5_000, true))
    }

    @Test
    fun todaysUnfinishedCalendarEventsNeedThePermission() {
        // The fake provider is registered under the calendar authority, so the view model's query
        // reaches it.
        val calendar = Robolectric.setupContentProvider(FakeCalendar::class.java, CalendarContract.AUTHORITY)
        // Each row's id is its list index and its colour is id × 10. Hours are from local
        // midnight: Breakfast ends at 10 before noon, Ongoing runs 11 to 13, and Tomorrow starts
        // at 25, which is 1 AM the next day.
        listOf("Review" to 15, "Breakfast" to 8, "Standup" to 13, "Tomorrow" to 25, "Ongoing" to 11)
            .forEachIndexed { id, (title, hour) ->
                val start = midnight + hour * HOUR
                calendar.db.execSQL("INSERT INTO events VALUES (?, ?, ?, ?, ?)", arrayOf(id, title, start, start + 2 * HOUR, id * 10))
            }

        viewModel.getCalenderEvents()
        // Without READ_CALENDAR the result is an empty list, not null.
        assertEquals(emptyList<MeetingModel>(), viewModel.getGetMeetingsLiveData().value)

        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)
        viewModel.getCalenderEvents()
        // Only events not yet finished today are kept, ordered by start. Each carries its colour
        // and its id as text, with times shown on a 12-hour clock in the noon zone.
        assertEquals(listOf(
            MeetingModel("Ongoing", "11:00 AM", 40, "4"),
            MeetingModel("Standup", "1:00 PM", 20, "2"),
            MeetingModel("Review", "3:00 PM", 0, "0")
        ), viewModel.getGetMeetingsLiveData().value)
    }

    /**
     * A calendar provider over an in-memory table, answering the query as SQL would.
     */
    class FakeCalendar : ContentProvider() {
        /**
         * The column names follow CalendarContract's event columns, so the view model's
         * projection, selection and sort order run as real SQL.
         */
        val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE events (_id INTEGER, title TEXT, dtstart INTEGER, dtend INTEGER, displayColor INTEGER)")
        }

        override fun onCreate() = true
        /**
         * The uri is ignored, and every argument is passed straight to the events table.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            db.query("events", projection, selection, args, null, null, order)
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    private companion object {
        const val MIN = 60_000L
        const val HOUR = 60 * MIN
    }
}
