package com.app.flowlauncher.settings

import android.view.View
import com.app.flowlauncher.Customization.CustomizationActivity
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.favorites.FavoritesActivity
import com.app.flowlauncher.habitTracker.HabitTrackerActivity
import com.app.flowlauncher.hideApps.ChoosePrivacyPasscodeActivity
import com.app.flowlauncher.hideApps.EnterPrivacyPasscode
import com.app.flowlauncher.wallpaper.WallpaperActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun opens(row: Int): String? {
        activity.findViewById<View>(row).performClick()
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    @Test
    fun eachRowOpensItsScreen() {
        assertEquals(CustomizationActivity::class.java.name, opens(R.id.customization))
        assertEquals(FavoritesActivity::class.java.name, opens(R.id.favorites))
        assertEquals(ChoosePrivacyPasscodeActivity::class.java.name, opens(R.id.hidden_apps))
        assertEquals(HabitTrackerActivity::class.java.name, opens(R.id.habit_tracker))
        assertEquals(WallpaperActivity::class.java.name, opens(R.id.wallpaper))

        activity.findViewById<View>(R.id.support).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("support") is SupportDialog)
    }

    @Test
    fun hiddenAppsAsksForTheChosenPasscode() {
        SharedPreferencesHelper(RuntimeEnvironment.getApplication()).setPrivacyPasscode(1234)

        assertEquals(EnterPrivacyPasscode::class.java.name, opens(R.id.hidden_apps))
    }
}
