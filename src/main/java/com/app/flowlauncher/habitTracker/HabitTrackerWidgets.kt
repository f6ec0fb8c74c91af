/*
 * Shows the habit widgets intro screen, whose next button is gated by premium status from the
 * BillingViewModel. Creation registers the billing lifecycle observer and calls canPurchase("")
 * before inflating the layout. A tap checks premium status on the IO dispatcher, then switches to
 * the main thread to open the tracker home or close the screen.
 */
package com.app.flowlauncher.habitTracker

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.R
import com.app.flowlauncher.billing.BillingViewModel
import com.app.flowlauncher.dagger.modules.ViewModelFactory
import com.app.flowlauncher.databinding.ActivityHabitWidgetsLayoutBinding
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HabitTrackerWidgets : BaseActivity() {
    private lateinit var binding: ActivityHabitWidgetsLayoutBinding
    internal lateinit var viewModel: BillingViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays a reverse slide animation when leaving via back.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this, viewModelFactory).get(BillingViewModel::class.java)
        // Registering the observer ties billing setup and teardown to this activity's lifecycle
        // events.
        lifecycle.addObserver(viewModel.billingLifecycleObserver)
        viewModel.canPurchase("")

        binding = ActivityHabitWidgetsLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.nextBtn.setOnClickListener {
            // isPremiumUser is called off the main thread, and both outcomes switch back to Main
            // before touching the activity.
            lifecycleScope.launch(Dispatchers.IO) {
                val isPremiumUser = viewModel.isPremiumUser()
                if (isPremiumUser) {
                    withContext(Dispatchers.Main) {
                        // Premium users go to the tracker home, and this screen stays in the back
                        // stack because it is not finished.
                        startActivity(Intent(this@HabitTrackerWidgets, HabitTrackerHomeActivity::class.java))
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        // Non-premium users are simply returned to the previous screen.
                        finish()
                    }
                }
            }
        }
    }
}
