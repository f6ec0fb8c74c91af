/*
 * Drives the all-apps page of HomeActivity against launchable packages installed in the shadow
 * package manager. The list is expected to be sorted, with a letter tag only on the first app for
 * each letter. It must reload after a package-removed broadcast, leave out hidden apps, and start
 * the matching intents on tap, long press and the header's settings icon.
 */
package com.app.flowlauncher.allApps

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.allApps.AllAppsSealedModel.AppInfoModel
import com.app.flowlauncher.homeScreen.HomeActivity
import com.app.flowlauncher.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class AllAppsFragmentTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: HomeActivity

    /** Installs launchable apps with these labels (package "test.<label>"). */
    private fun install(vararg labels: String) = labels.forEach { label ->
        val pkg = "test.${label.lowercase()}"
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        val main = ComponentName(pkg, "$pkg.Main")
        // Each app gets a MAIN/LAUNCHER activity, which is what makes it count as launchable.
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    private fun openAllApps(): RecyclerView {
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Page 2 of the pager is the all-apps page. Idling lets the list load before it is read.
        activity.binding.homePager.currentItem = 2
        ShadowLooper.idleMainLooper()
        return activity.findViewById(R.id.all_apps_recycler)
    }

    /** The shown app rows of test apps: label to its letter tag ("" when hidden). */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }
        .filter { it.findViewById<View>(R.id.app_name_tag) != null }
        .map { row ->
            val tag = row.findViewById<TextView>(R.id.app_name_tag)
            row.findViewById<TextView>(R.id.app_name_text_view).text.toString() to
                    (if (tag.visibility == View.VISIBLE) tag.text.toString() else "")
        }.filter { it.first != "Launcher" }

    /**
     * first throws NoSuchElementException when no attached row has that label.
     */
    private fun row(rv: RecyclerView, label: String) = (0 until rv.childCount).map { rv.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.app_name_text_view)?.text == label }

    @Test
    fun listShowsEveryAppWithLetterTags() {
        // Apps are installed out of order so the assertion shows the list sorts them.
        install("Zoo", "Beta", "Apex", "Alpha", "Zed")
        val rv = openAllApps()

        assertEquals(
            listOf("Alpha" to "A", "Apex" to "", "Beta" to "B", "Zed" to "Z", "Zoo" to ""),
            rows(rv)
        )

        // The activity is removed first so the reload triggered by the broadcast no longer finds
        // the app.
        shadowOf(app.packageManager).removeActivity(ComponentName("test.zoo", "test.zoo.Main"))
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:test.zoo")))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("Alpha", "Apex", "Beta", "Zed"), rows(rv).map { it.first })
    }

    @Test
    fun hiddenAppIsLeftOut() {
        install("Alpha", "Beta", "Gamma")
        // The app is hidden before the page opens, and it is matched by package, user and label.
        SharedPreferencesHelper(app).setHiddenApps(AppInfoModel("test.beta", "test.beta", "Beta"))

        assertEquals(listOf("Alpha", "Gamma"), rows(openAllApps()).map { it.first })
    }

    @Test
    fun tapLaunchesLongPressOpensDetailsAndHeaderOpensSettings() {
        install("Alpha", "Beta")
        val rv = openAllApps()

        row(rv, "Beta").performClick()
        assertEquals("test.beta", shadowOf(activity).nextStartedActivity.component?.packageName)

        // performLongClick returns true only when the row handles it, and the handler opens app
        // details with a package: URI.
        assertTrue(row(rv, "Alpha").performLongClick())
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:test.alpha", details.dataString)

        // Adapter position 0 is the header row, which holds the settings icon.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.settings_iv).performClick()
        assertEquals(
            SettingsActivity::class.java.name,
            shadowOf(activity).nextStartedActivity.component?.className
        )
    }
}
