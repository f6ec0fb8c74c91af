/*
 * Robolectric tests that drive the customization screen and the home activity together. Taps on
 * the shape, nav icon and widget pickers are checked first against the values
 * SharedPreferencesHelper reads back, then against what the home page draws once the home activity
 * pauses and resumes. A second test registers an icon pack in the shadow package manager, selects
 * it through the pack dialog and renders one icon through the app's icons handler. A third sends a
 * synthetic double tap to the home page and checks the enable dialog, then the lock global action
 * once the accessibility service is connected. Every UI step is followed by idling the main looper
 * so posted work has run before anything is asserted.
 */
package com.app.flowlauncher.Customization

import android.accessibilityservice.AccessibilityService
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.content.res.XmlResourceParser
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.Flow
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.UserHandle
import com.app.flowlauncher.homeScreen.HomeActivity
import com.app.flowlauncher.homeScreen.HomeFragment
import java.io.StringReader
import java.nio.file.Paths
import javax.xml.parsers.DocumentBuilderFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.XmlResourceParserImpl
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPackageManager
import org.xml.sax.InputSource

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class CustomizationTest {
    /**
     * prefs reads the same store the activities write, so the assertions see each saved choice
     * without reopening any screen.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = SharedPreferencesHelper(app)

    /** Opened as the feed's customise and Settings open it. */
    private fun customization() = Robolectric.buildActivity(
        CustomizationActivity::class.java, Intent(app, CustomizationActivity::class.java)
    ).setup().get()

    /**
     * Clicks, fragment commits and lifecycle changes post work to the main looper, so this drains
     * the queue before the next assertion runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not bound, so the !! throws
     * if the position is off screen or past the end of the list.
     */
    private fun RecyclerView.click(position: Int) {
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * single() fails when there are zero or several HomeFragments, and the pager check ensures the
     * views read afterwards belong to the page actually in front.
     */
    private fun homePage(home: HomeActivity) =
        home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single().also {
            assertEquals(HomeActivity.HOME_PAGE, home.binding.homePager.currentItem)
        }

    /**
     * A BitmapDrawable yields its own bitmap. Any other drawable is drawn into an ARGB_8888 bitmap
     * of its intrinsic size, which therefore has to be positive. Bitmap.sameAs then needs matching
     * sizes and configs.
     */
    private fun pixels(drawable: Drawable) = (drawable as? BitmapDrawable)?.bitmap ?: Bitmap.createBitmap(
        drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
    ).also { drawable.setBounds(0, 0, it.width, it.height); drawable.draw(Canvas(it)) }

    /**
     * Asserts that each picker's choice is stored, marked in its list and applied by the home page
     * after a resume.
     */
    @Test
    fun choicesAreSavedRedrawnAndShownOnTheHomePageOnResume() {
        // The home activity is built before the customization screen so it already exists and has
        // to pick up the changes on resume rather than on creation.
        val homeController = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        val screen = customization()
        val shapes = screen.findViewById<RecyclerView>(R.id.icon_shape_recycler)
        // Position 1 is the second option in each picker, and the asserts below show it is stored
        // as 1, 1 and "CARD".
        shapes.click(1)
        screen.findViewById<RecyclerView>(R.id.nav_icon_recycler).click(1)
        screen.findViewById<RecyclerView>(R.id.home_widget_recycler).click(1)
        assertEquals(1, prefs.iconShape)
        assertEquals(1, prefs.navIconSelected)
        assertEquals("CARD", prefs.homeWidgetType)
        // Reads the check mark of a shape row. After the tap, only row 1 should show it.
        val selected = { row: Int -> shapes.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.selected_iv).visibility }
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(selected(0), selected(1)))

        // Pausing and then resuming makes the home activity reapply the stored choices that the
        // following assertions look for.
        homeController.pause().resume()
        idle()
        val page = homePage(homeController.get()).requireView()
        // compoundDrawables is ordered left, top, right, bottom, so index 1 is the icon drawn
        // above each nav label.
        val nav = listOf(R.id.nav_phone, R.id.nav_apps, R.id.nav_camera).map { page.findViewById<TextView>(it).compoundDrawables[1] }
        // Nav choice 1 is expected to show the *_2 drawables. The check compares rendered pixels,
        // not drawable identity.
        listOf(R.drawable.nav_phone_2, R.drawable.nav_apps_2, R.drawable.nav_camera_2).zip(nav).forEach { (id, shown) ->
            assertTrue(pixels(shown).sameAs(pixels(app.getDrawable(id)!!)))
        }
        val widget = page.findViewById<View>(R.id.home_widget_container)
        // Widget type CARD is expected to inflate a CardView root inside the container.
        assertTrue(widget.findViewById<View>(R.id.root_layout) is CardView)
        assertEquals("No more meetings today", widget.findViewById<TextView>(R.id.text_view).text.toString())
    }

    @Test
    fun installedIconPackIsListedChosenAndItsIconDrawnInTheChosenShape() {
        // The package gets a label and an activity answering the THEMES action, which is what puts
        // it in the pack list asserted below.
        val pm = shadowOf(app.packageManager)
        val info = ApplicationInfo().apply { packageName = PACK; nonLocalizedLabel = "Blue pack" }
        pm.installPackage(PackageInfo().apply { packageName = PACK; applicationInfo = info })
        val theme = ComponentName(PACK, "$PACK.Theme")
        pm.addActivityIfNotPresent(theme)
        pm.addIntentFilterForActivity(theme, IntentFilter("org.adw.launcher.THEMES"))
        pm.setApplicationIcon(PACK, ColorDrawable(Color.GRAY))
        // Robolectric cannot load a foreign apk's resources: the pack's resources are stood in for.
        ShadowPackageManager.resources[PACK] = PackResources(app.resources)

        // The screen is opened after the install so its pack list includes the new package.
        val screen = customization()
        // Shape 1 is chosen before the pack so the icon drawn later is clipped to that shape.
        screen.findViewById<RecyclerView>(R.id.icon_shape_recycler).click(1)
        screen.findViewById<View>(R.id.icon_pack_row).performClick()
        idle()
        // The dialog is looked up by its "icon_packs" tag, and its root view is the RecyclerView
        // of packs.
        val dialog = screen.supportFragmentManager.findFragmentByTag("icon_packs") as IconPackListingDialog
        val packs = dialog.requireView() as RecyclerView
        // Row 0 is the default entry and row 1 is the installed pack, listed under its label.
        assertEquals(
            listOf("Default (No Icon Pack)", "Blue pack"),
            (packs.adapter as IconPackAdapter).iconPackList.map { it.name }
        )
        packs.click(1)
        assertEquals(PACK, prefs.selectedIconPack)

        // MAPPED's Main component is the one the appfilter maps to blue_icon, so the handler
        // should return the pack's blue drawable.
        val icon = Flow.getApplication(app).iconsHandler!!
            .getDrawableIconForPackage(MAPPED, UserHandle(), ComponentName(MAPPED, "$MAPPED.Main"))!!
        val bitmap = pixels(icon)
        // A blue centre shows the pack drawable was used, and a transparent corner shows the shape
        // mask cut away the square's corners.
        assertEquals(Color.BLUE, bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)))
    }

    /**
     * Expects the first double tap to open the enable dialog while the service is off, and the
     * second to perform lock once it is connected.
     */
    @Test
    fun doubleTapAsksToEnableTheLockServiceWhileItIsOffElseLocks() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        val page = homePage(home)
        doubleTap(page.requireView())
        // The dialog is committed to the page's child fragment manager under the "double_tap" tag.
        val dialog = page.childFragmentManager.findFragmentByTag("double_tap") as DoubleTapDialog
        dialog.requireView().findViewById<View>(R.id.enable_button).performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(home).nextStartedActivity.action)

        // onServiceConnected is protected in AccessibilityService, so it is called reflectively to
        // put the service into its connected state.
        val service = Robolectric.setupService(LockAccessibilityService::class.java)
        LockAccessibilityService::class.java.getDeclaredMethod("onServiceConnected")
            .apply { isAccessible = true }.invoke(service)
        // The finally block unbinds the service even when the assertion throws.
        try {
            doubleTap(page.requireView())
            // Exactly one global action is expected, the lock screen.
            assertEquals(listOf(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN), shadowOf(service).globalActionsPerformed)
        } finally {
            service.onUnbind(null)
        }
    }

    /**
     * Sends down at 0, up at 50, down at 150 and up at 200 ms from start. For example, time 150 is
     * not below 100, so that pair's down time becomes start + 150, leaving a 100 ms gap between
     * the two taps.
     */
    private fun doubleTap(view: View) {
        val start = SystemClock.uptimeMillis()
        listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 150L to MotionEvent.ACTION_DOWN, 200L to MotionEvent.ACTION_UP)
            .forEach { (time, action) ->
                val down = start + if (time < 100) 0 else 150
                // Every event lands on the same point (100, 300) with no meta state.
                view.dispatchTouchEvent(MotionEvent.obtain(down, start + time, action, 100f, 300f, 0))
            }
        // Idling lets the gesture handling and any resulting dialog commit run before the caller
        // asserts.
        idle()
    }

    /** An icon pack's resources: an appfilter mapping MAPPED's activity to a blue drawable. */
    private class PackResources(base: Resources) : Resources(base.assets, base.displayMetrics, base.configuration) {
        /**
         * Only the two names the appfilter path needs resolve, to ids 1 and 2. Anything else
         * returns 0, the Resources value for not found.
         */
        override fun getIdentifier(name: String, defType: String, defPackage: String?) = when (name) {
            "appfilter" -> 1
            "blue_icon" -> 2
            else -> 0
        }

        /**
         * The id is ignored, so every XML request gets the same one-item appfilter. It is parsed
         * namespace-aware and wrapped in Robolectric's XmlResourceParserImpl.
         */
        override fun getXml(id: Int): XmlResourceParser {
            val appfilter = "<resources><item component=\"ComponentInfo{$MAPPED/$MAPPED.Main}\" drawable=\"blue_icon\"/></resources>"
            val document = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }
                .newDocumentBuilder().parse(InputSource(StringReader(appfilter)))
            return XmlResourceParserImpl(document, Paths.get("appfilter.xml"), PACK, PACK, null)
        }

        /**
         * Every drawable id resolves to a plain blue ColorDrawable, so the rendered icon's colour
         * identifies where it came from.
         */
        override fun getDrawable(id: Int, theme: Theme?): Drawable = ColorDrawable(Color.BLUE)
    }

    /**
     * PACK is the icon pack's package and MAPPED is the app whose icon the appfilter maps.
     */
    companion object {
        const val PACK = "com.example.bluepack"
        const val MAPPED = "com.example.notes"
    }
}
