/*
 * Each row starts its screen through open, which pairs startActivity with a slide-in-from-right
 * transition; back reverses this with a slide-in-from-left. The hidden-apps row chooses between
 * two screens depending on whether a passcode is saved. The support row shows a dialog over this
 * screen instead of starting an activity.
 */
package com.app.flowlauncher.settings

import android.content.Intent
import android.os.Bundle
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.Customization.CustomizationActivity
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.databinding.ActivitySettingsBinding
import com.app.flowlauncher.favorites.FavoritesActivity
import com.app.flowlauncher.habitTracker.HabitTrackerActivity
import com.app.flowlauncher.hideApps.ChoosePrivacyPasscodeActivity
import com.app.flowlauncher.hideApps.EnterPrivacyPasscode
import com.app.flowlauncher.wallpaper.WallpaperActivity
import javax.inject.Inject

/**
 * One row for each screen that nothing else opens.
 */
class SettingsActivity : BaseActivity() {

    private lateinit var binding: ActivitySettingsBinding

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    /**
     * The transition is set right after super.onBackPressed finishes the activity, because the
     * pending transition applies to the finish that just happened.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.customization.setOnClickListener { open(CustomizationActivity::class.java) }
        binding.favorites.setOnClickListener { open(FavoritesActivity::class.java) }
        // A passcode is chosen on the first visit; after that it must be entered.
        binding.hiddenApps.setOnClickListener {
            open(
                if (sharedPreferencesHelper.getPrivacyPasscode() == -1)
                    ChoosePrivacyPasscodeActivity::class.java
                else EnterPrivacyPasscode::class.java
            )
        }
        binding.habitTracker.setOnClickListener { open(HabitTrackerActivity::class.java) }
        binding.wallpaper.setOnClickListener { open(WallpaperActivity::class.java) }
        binding.support.setOnClickListener { SupportDialog().show(supportFragmentManager, "support") }
    }

    private fun open(screen: Class<*>) {
        startActivity(Intent(this, screen))
        // Called immediately after startActivity, which is when the platform applies a pending
        // transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }
}
