/*
 * Lists every app from SharedPreferencesHelper's allAppsList in FavoritesRecyclerAdapter, with a
 * fast scroller, after the billing view model reports whether the user is premium. The adapter is
 * only built once isPremiumUser resumes, so the list is empty until the purchase query answers.
 * Each toggle saves the app through setFavoritesApps and redraws the whole list; the other
 * callback gives a short vibration.
 */
package com.app.flowlauncher.favorites

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.billing.BillingViewModel
import com.app.flowlauncher.dagger.modules.ViewModelFactory
import com.app.flowlauncher.databinding.ActivityFavoritesBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Every app with a tick for the home page's favorites: 5 apps, 10 for premium users.
 */
class FavoritesActivity : BaseActivity() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    private lateinit var binding: ActivityFavoritesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFavoritesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Needs the injected factory, because BillingViewModel has constructor parameters that the
        // default factory cannot supply.
        val billingViewModel = ViewModelProvider(this, viewModelFactory)[BillingViewModel::class.java]
        lifecycleScope.launch {
            val adapter = FavoritesRecyclerAdapter(billingViewModel.isPremiumUser(), { appInfoModel, adapter, _ ->
                sharedPreferencesHelper.setFavoritesApps(appInfoModel)
                adapter.notifyDataSetChanged()
            }, { Utils.vibrate(binding.root) })
            binding.favoritesRecycler.adapter = adapter
            adapter.setAllApps(sharedPreferencesHelper.allAppsList)
            binding.fastScroller.setRecyclerView(binding.favoritesRecycler)
        }
    }
}
