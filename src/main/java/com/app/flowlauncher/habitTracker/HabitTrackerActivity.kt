/*
 * Entry screen for the habit tracker that attaches the billing lifecycle observer and, on the play
 * button, opens the home screen if the app is marked purchased, otherwise the widgets screen. The
 * purchase check runs on the IO dispatcher and only the navigation switches back to Main. Back
 * navigation adds a slide transition.
 */
package com.app.flowlauncher.habitTracker

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.billing.BillingViewModel
import com.app.flowlauncher.dagger.modules.ViewModelFactory
import com.app.flowlauncher.databinding.ActivityHabitTrackerLayoutBinding

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HabitTrackerActivity : BaseActivity() {
    lateinit var binding: ActivityHabitTrackerLayoutBinding

    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    private lateinit var viewModel: BillingViewModel

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, viewModelFactory).get(BillingViewModel::class.java)
        // Registering the observer makes it receive this activity's lifecycle events.
        lifecycle.addObserver(viewModel.billingLifecycleObserver)
        viewModel.canPurchase("")
        binding = ActivityHabitTrackerLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.playButton.setOnClickListener {
            lifecycleScope.launch(Dispatchers.IO) {

                // The read runs on IO to stay off the main thread, while startActivity below must
                // go back to Main.
                if (sharedPreferencesHelper.isAppPurchased()) {
                    withContext(Dispatchers.Main) {
                        startActivity(Intent(this@HabitTrackerActivity, HabitTrackerHomeActivity::class.java))
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // Any non-purchased result leads to the widgets screen instead of the home
                        // screen.
                        startActivity(Intent(this@HabitTrackerActivity, HabitTrackerWidgets::class.java))
                    }
                }
            }
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super, which finishes the activity, so the slide animation applies to this
        // exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }
}
