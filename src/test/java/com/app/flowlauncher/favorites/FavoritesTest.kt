/*
 * Checks FavoritesActivity and the home page together. Tapping app rows toggles them in the stored
 * favorites, with a cap of five enforced by a toast. Shrinking the adapter's app list removes
 * rows, and the home page's favorites layout shows the stored favorites in their stored order.
 */
package com.app.flowlauncher.favorites

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.allApps.AllAppsSealedModel.AppInfoModel
import com.app.flowlauncher.homeScreen.HomeActivity
import com.app.flowlauncher.homeScreen.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class FavoritesTest {

    @Test
    fun unpaidUserPicksAtMostFiveFavoritesWhichShowOnTheHomePage() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = SharedPreferencesHelper(app)
        // Seven apps labelled "App 1" to "App 7" are stored as the full list the screen shows.
        prefs.setAllAppsList((1..7).map { AppInfoModel("pkg$it", "pkg$it", "App $it", name = "pkg$it.Main") })
        val screen = Robolectric.buildActivity(FavoritesActivity::class.java, Intent(app, FavoritesActivity::class.java))
            .setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.favorites_recycler)
        // App n is row n + 2, after the three header rows.
        val tap = { n: Int ->
            list.findViewHolderForAdapterPosition(n + 2)!!.itemView.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Read from prefs on each call, so every check sees the latest saved list.
        val favorites = { prefs.favoritesApps.map { it.labelName } }

        (1..6).forEach { tap(it) }
        // The sixth tap is refused with this toast and the list stays at five.
        assertEquals("Only 5 apps allowed", ShadowToast.getTextOfLatestToast())
        assertEquals((1..5).map { "App $it" }, favorites())
        // Tapping a favorite again removes it, and the remaining ones keep their order.
        tap(2)
        assertEquals(listOf("App 1", "App 3", "App 4", "App 5"), favorites())
        // A shorter app list drops the rows it no longer holds.
        (list.adapter as FavoritesRecyclerAdapter).setAllApps(prefs.allAppsList.take(2))
        shadowOf(Looper.getMainLooper()).idle()
        // Header rows have no app name view, so mapNotNull keeps only app rows.
        assertEquals(listOf("App 1", "App 2"), list.children.mapNotNull {
            it.findViewById<TextView>(R.id.app_name_text_view)?.text?.toString() }.toList())

        // The home activity is built after the edits, so its page is inflated from the saved
        // favorites.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val page = home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().requireView()
        val shown = page.findViewById<ViewGroup>(R.id.favorites_layout).children.map { (it as TextView).text.toString() }
        assertEquals(favorites(), shown.toList())
    }
}
