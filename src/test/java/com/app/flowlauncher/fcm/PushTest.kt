/*
 * Delivers messages to MyFirebaseMessagingService as a started service carrying the message as
 * intent extras, then reads the posted notification with id 0. Title and body come from the
 * gcm.notification keys. A url extra makes the notification open that address, and without one it
 * opens HomeActivity. A message with no notification keys posts nothing.
 */
package com.app.flowlauncher.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.app.flowlauncher.homeScreen.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Delivers a message the way the messaging stand-in does: a started service with the message as extras. */
    private fun deliver(vararg message: Pair<String, String>): Notification? {
        // The message pairs become the intent's extras, in the form the service reads.
        val intent = Intent(app, MyFirebaseMessagingService::class.java).putExtras(bundleOf(*message))
        // create runs before startCommand, with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
        // Returns the notification posted with id 0, or null when none was posted.
        return notifications.getNotification(0)
    }

    /**
     * The shadow PendingIntent exposes the intent it was built from.
     */
    private fun Notification.opens() = shadowOf(contentIntent).savedIntent

    @Test
    fun notificationOpensItsUrlOrElseHome() {
        val withUrl = deliver("gcm.notification.title" to "News", "gcm.notification.body" to "Read it", "url" to "https://example.com/news")!!
        assertEquals(listOf("News", "Read it"), listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT).map { withUrl.extras.getCharSequence(it).toString() })
        // With a url extra the notification opens ACTION_VIEW on that exact address.
        assertEquals(listOf(Intent.ACTION_VIEW, "https://example.com/news"), withUrl.opens().let { listOf(it.action, it.dataString) })

        val plain = deliver("gcm.notification.title" to "Hello")!!
        // Without a url the content intent targets HomeActivity.
        assertEquals(HomeActivity::class.java.name, plain.opens().component?.className)
    }

    @Test
    fun dataOnlyMessagePostsNothing() {
        deliver("url" to "https://example.com/news")
        // A url alone, with no title or body keys, leaves the notification manager empty.
        assertEquals(0, notifications.size())
    }
}
