/*
 * Drives the feed against fake system data and reads the resulting rows through their bindings.
 * The screen-time test gives the shadow UsageStatsManager resume and pause pairs for installed
 * packages. The calendar test fills the companion rows list and registers Calendars under the
 * calendar authority, so the feed's query reads them. Before each test, atNoon shifts the default
 * zone, and afterwards restoreZone puts back the zone saved when the test instance was built.
 */
package com.app.flowlauncher.feeds

import android.Manifest
import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import android.view.View
import com.app.flowlauncher.databinding.FeedCalendarBinding
import com.app.flowlauncher.databinding.FeedScreenTimeBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.SimpleTimeZone
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The feed's screen time and calendar rows from usage events and calendar rows. The default time
 * zone is set so that it is noon now, keeping the events of "today" within today at any hour.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class FeedUsageTest {

    private val app = RuntimeEnvironment.getApplication()
    private val minute = 60_000L
    /**
     * Read when the test instance is built, before atNoon replaces the default, so restoreZone
     * gets the real zone back.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun atNoon() {
        val day = 24 * 60 * minute
        // now % day is the time since UTC midnight, so this offset puts local time at noon of the
        // UTC date. At 18:00 UTC it is 43,200,000 - 64,800,000 = -21,600,000 ms, a zone six hours
        // behind. The offset stays within twelve hours either way, which fits in an Int.
        TimeZone.setDefault(SimpleTimeZone((day / 2 - System.currentTimeMillis() % day).toInt(), "Noon"))
    }

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    @Test
    fun screenTimeTopAppsAndChangeComeFromTheUsageEvents() {
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        // Installs a package with the given label and logs one resumed-to-paused span of the given
        // length for it.
        fun use(label: String, from: Long, minutes: Int) {
            val pkg = "com.example.${label.lowercase()}"
            val info = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = info })
            usage.addEvent(pkg, from, Event.ACTIVITY_RESUMED)
            usage.addEvent(pkg, from + minutes * minute, Event.ACTIVITY_PAUSED)
        }
        val now = System.currentTimeMillis()
        // Start times are 15, 12, 9 and 6 minutes ago plus i seconds, so every span falls today.
        // The minutes add up to the 10 asserted as the total, and only the three longest are
        // expected in the top list, so Notes is left out.
        listOf("Mail" to 4, "Maps" to 3, "Music" to 2, "Notes" to 1).forEachIndexed { i, (label, minutes) ->
            use(label, now - 15 * minute + i * 3 * minute + i * 1000, minutes)
        }
        // Midnight today to the minute; seconds and milliseconds keep their current values.
        val today = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0) }
        // A span from 23:00 to 23:08 yesterday. Today's 10 minutes against these 8 give 10 / 8 =
        // 1.25, the asserted 25% rise.
        use("Mail", today.timeInMillis - 60 * minute, 8)

        val screenTime = openFeed().row<FeedScreenTimeBinding>()
        assertEquals("10m", screenTime.totalTime.text.toString())
        assertEquals("Mail  4m\nMaps  3m\nMusic  2m", screenTime.topApps.text.toString())
        assertEquals("25% more than yesterday", screenTime.improvement.text.toString())
    }

    class Calendars : ContentProvider() {
        override fun onCreate() = true
        /**
         * Selection, arguments and sort order are ignored, so every stored row is returned. Each
         * requested column is looked up in the row map, giving null for a column the map lacks.
         */
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(projection).apply { rows.forEach { row -> addRow(projection!!.map { row[it] }) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun todaysEventsAreShownAndOpenTheCalendar() {
        val start = System.currentTimeMillis()
        // The event starts now, which is noon in the shifted zone, so it lies within today. The id
        // 42 is the one the click below expects in the event URI.
        rows = listOf(mapOf(Events._ID to "42", Events.TITLE to "Standup", Events.DTSTART to start,
            Events.DTEND to start + 30 * minute, Events.DISPLAY_COLOR to 0xFF3366CC.toInt()))
        Robolectric.setupContentProvider(Calendars::class.java, CalendarContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR)

        val activity = openFeed()
        val calendar = activity.row<FeedCalendarBinding>()
        assertEquals(View.GONE, calendar.emptyText.visibility)
        // Formatted in the same default locale and shifted zone the feed runs in.
        val time = SimpleDateFormat("h:mm a", Locale.getDefault()).format(start)
        assertEquals(listOf("Standup", time), texts(calendar.meetingsRecycler))

        // The first meeting row opens the event itself; the title then opens a URI whose first
        // path segment is time.
        calendar.meetingsRecycler.getChildAt(0).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(ContentUris.withAppendedId(Events.CONTENT_URI, 42), opened.data)
        calendar.calendarTitle.performClick()
        assertEquals("time", shadowOf(activity).nextStartedActivity.data!!.pathSegments[0])
    }

    companion object {
        /**
         * Kept in the companion because Robolectric builds the Calendars instance itself. It has
         * to be set before the feed queries.
         */
        var rows = listOf<Map<String, Any>>()
    }
}
