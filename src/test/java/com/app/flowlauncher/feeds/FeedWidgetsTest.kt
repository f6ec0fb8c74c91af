/*
 * Runs the app-widget flow end to end through the feed. The footer's add button opens the listing
 * dialog, a listing row opens the details carousel, and a carousel tap asks to bind, which the
 * test grants by answering the bind request with a result. After binding, it checks the stored
 * widget list, the feed rows and the count of dismiss receivers, then drives resizing and removal
 * through the edit dialog. The second test checks that the same add button shows the premium nudge
 * instead of the listing once a further widget is stored.
 */
package com.app.flowlauncher.feeds

import android.app.Activity
import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Process
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.allApps.AllAppsSealedModel.AppInfoModel
import com.app.flowlauncher.databinding.FeedAppWidgetBinding
import com.app.flowlauncher.databinding.FeedFooterBinding
import com.app.flowlauncher.homeScreen.MyFeedsFragment
import com.app.flowlauncher.widgets.WidgetDetailsDialog
import com.app.flowlauncher.widgets.WidgetModel
import com.app.flowlauncher.widgets.WidgetPremiumNudgeDialog
import com.app.flowlauncher.widgets.WidgetsListingDialog
import com.app.flowlauncher.widgets.WidgetsService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1600dp")
class FeedWidgetsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = SharedPreferencesHelper(app)

    @Test
    fun anAppWidgetIsPickedBoundShownResizedAndRemoved() {
        val pkg = "com.example.clock"
        val appInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = "Clock" }
        // Gives the app a label and an icon for its listing row.
        shadowOf(app.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = appInfo })
            setApplicationIcon(pkg, ColorDrawable(Color.BLUE))
        }
        val info = AppWidgetProviderInfo().apply {
            provider = ComponentName(pkg, "$pkg.BigClock")
            providerInfo = ActivityInfo().apply {
                packageName = pkg; name = "$pkg.BigClock"; applicationInfo = appInfo; nonLocalizedLabel = "Big clock"
            }
        }
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // Registers the provider for the current user so the listing can find it.
        widgets.addInstalledProvidersForProfile(Process.myUserHandle(), info)
        val activity = openFeed()
        prefs.setAllAppsList(listOf(AppInfoModel(pkg, pkg, "Clock")))
        // Reads LocalBroadcastManager's private action table by reflection and counts the
        // receivers registered for the dialog-dismiss action, or 0 when there are none. Comparing
        // the count before and after shows whether the dialogs left a receiver behind.
        val dismissReceivers = {
            val actions = LocalBroadcastManager::class.java.getDeclaredField("mActions").apply { isAccessible = true }
            (actions.get(LocalBroadcastManager.getInstance(app)) as Map<*, *>)[WidgetsService.DIALOG_DISMISS_BROADCAST]?.let { (it as List<*>).size } ?: 0
        }
        val receiversBefore = dismissReceivers()

        activity.row<FeedFooterBinding>().addWidget.performClick()
        idle()
        // The listing dialog's root view is the RecyclerView itself.
        val listing = activity.shown<WidgetsListingDialog>()!!.requireView() as RecyclerView
        // The rows may not be there yet, so the test polls before reading them.
        waitFor { listing.childCount > 0 }
        assertEquals(listOf("Clock", "1 widget"), texts(listing))
        listing.getChildAt(0).performClick()
        idle()
        val carousel = activity.shown<WidgetDetailsDialog>()!!.requireView()
            .findViewById<RecyclerView>(R.id.widget_details_recycler)
        assertEquals(listOf("Big clock"), texts(carousel))
        carousel.getChildAt(0).performClick()

        // Binding is refused until the user allows it; the allowed bind comes back as a result.
        lateinit var bind: Intent
        // peek leaves the request in place; the loop keeps the first bind intent it sees.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult()?.intent?.also { bind = it } != null }
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.action)
        val id = bind.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        // The shadow manager now reports the id as bound to the provider before the result
        // arrives.
        widgets.addBoundWidget(id, info)
        shadowOf(activity).receiveResult(bind, Activity.RESULT_OK,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        idle()
        // -1, -2 and -3 are the built-in feed entries; the new id is appended after them.
        assertEquals(listOf(-1, -2, -3, id), prefs.getSelectedAppWidgetsSync().map { it.widgetId })
        assertNull(activity.shown<WidgetsListingDialog>())
        assertNull(activity.shown<WidgetDetailsDialog>())
        assertEquals(receiversBefore, dismissReceivers())
        var row = activity.row<FeedAppWidgetBinding>()
        assertEquals(id, (row.widgetContainer.getChildAt(0) as AppWidgetHostView).appWidgetId)

        // Long-pressing the widget row opens the edit dialog, and the button with the given id is
        // then clicked.
        fun editDialogAction(action: Int) {
            activity.row<FeedAppWidgetBinding>().root.performLongClick()
            idle()
            activity.shown<WidgetEditDialog>()!!.requireView().findViewById<View>(action).performClick()
            idle()
        }
        editDialogAction(R.id.resize_widget)
        row = activity.row<FeedAppWidgetBinding>()
        assertEquals(View.VISIBLE, row.resizeHandle.visibility)
        val height = row.widgetContainer.height
        // Drags the resize handle 200 px down in the feed's coordinates.
        drag(activity.feed, row.resizeHandle, dx = 0f, dy = 200f)
        val saved = prefs.getSelectedAppWidgetsSync().last().dimensionsInLine!!
        row = activity.row<FeedAppWidgetBinding>()
        // The stored size is in dp. Converted back, it matches the dragged height within 3 px,
        // leaving room for rounding.
        assertTrue(abs(height + 200 - Utils.dpToPx(saved.toFloat(), app)) <= 3)
        assertEquals(Utils.dpToPx(saved.toFloat(), app), row.widgetContainer.height)
        assertEquals(View.GONE, row.resizeHandle.visibility)

        editDialogAction(R.id.remove_widget)
        assertEquals(listOf(-1, -2, -3), prefs.getSelectedAppWidgetsSync().map { it.widgetId })
        assertEquals(emptyList<Any>(), activity.rows().filterIsInstance<FeedAppWidgetBinding>())

        // A recreated feed view listens to its widgets again.
        val feedFragment = activity.shown<MyFeedsFragment>()!!
        // Detaching and attaching destroys and recreates the fragment's view, and the widget host
        // has to be listening again afterwards.
        activity.supportFragmentManager.beginTransaction().detach(feedFragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(feedFragment).commitNow()
        assertTrue(shadowOf(feedFragment.widgetsService.widgetsHost).isListening)
    }

    @Test
    fun anUnpaidUserIsNudgedAtFourWidgets() {
        val activity = openFeed()
        activity.row<FeedFooterBinding>().addWidget.performClick()
        idle()
        // The first listing is shown and dismissed so the second tap starts with no dialog open.
        activity.shown<WidgetsListingDialog>()!!.dismiss()
        idle()

        // With this widget stored, the next tap is expected to be turned away from the listing.
        prefs.setSelectedAppWidgets(WidgetModel(7))
        activity.row<FeedFooterBinding>().addWidget.performClick()
        idle()
        assertNull(activity.shown<WidgetsListingDialog>())
        activity.shown<WidgetPremiumNudgeDialog>()!!.requireView().findViewById<View>(R.id.close_button).performClick()
        idle()
        assertNull(activity.shown<WidgetPremiumNudgeDialog>())
    }
}
