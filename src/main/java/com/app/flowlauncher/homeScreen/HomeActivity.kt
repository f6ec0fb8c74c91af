package com.app.flowlauncher.homeScreen

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.app.flowlauncher.BaseActivity
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.allApps.AllAppsFragment
import com.app.flowlauncher.allApps.AllAppsProvider
import com.app.flowlauncher.allApps.BaseFragment
import com.app.flowlauncher.databinding.ActivityHomeBinding
import com.app.flowlauncher.widgets.WidgetModel
import com.app.flowlauncher.widgets.WidgetsService
import javax.inject.Inject

/**
 * The launcher's start: the feed, the home page and the all-apps list as pages swiped between,
 * opening on the home page.
 */
class HomeActivity : BaseActivity() {

    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    internal lateinit var binding: ActivityHomeBinding

    /**
     * Rebuilds the app list when a package is installed, changed or removed, and tells the pages.
     */
    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts without a package URI are ignored; for package:com.x the scheme-specific
            // part is com.x.
            val packageName = intent.data?.schemeSpecificPart ?: return
            // The whole list is rebuilt, whichever package changed.
            AllAppsProvider(packageManager, this@HomeActivity).updateAllAppsList()
            // Only pages the pager has already created are told.
            supportFragmentManager.fragments.filterIsInstance<BaseFragment>()
                .forEach { it.updateShared(packageName) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AllAppsProvider(packageManager, this).updateAllAppsList()

        binding.homePager.adapter = object : FragmentStateAdapter(this) {
            // The pages are feed, home and all apps; position 2, or anything past it, is the
            // all-apps page.
            override fun getItemCount(): Int = 3

            override fun createFragment(position: Int): Fragment = when (position) {
                FEEDS_PAGE -> MyFeedsFragment()
                HOME_PAGE -> HomeFragment()
                else -> AllAppsFragment()
            }
        }
        // Passing false jumps to the page without a scroll animation.
        binding.homePager.setCurrentItem(HOME_PAGE, false)

        // Without the package data scheme, package broadcasts never match this filter.
        registerReceiver(packageReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_PACKAGE_ADDED)
            addAction(Intent.ACTION_PACKAGE_CHANGED)
            addAction(Intent.ACTION_PACKAGE_REMOVED)
            addDataScheme("package")
        })
    }

    override fun onDestroy() {
        // Unregistered before super, pairing the registration made in onCreate.
        unregisterReceiver(packageReceiver)
        super.onDestroy()
    }

    /**
     * A launcher does not close on back; it returns to the home page.
     */
    override fun onBackPressed() {
        binding.homePager.currentItem = HOME_PAGE
    }

    /**
     * The result of a widget's configuration screen, which WidgetsService starts on this
     * activity: a configured widget is saved to the feed.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == WidgetsService.REQUEST_WIDGET_CONFIGURE && resultCode == RESULT_OK) {
            // -1 marks a missing id, and nothing is saved for it.
            val widgetId = data?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) ?: -1
            if (widgetId != -1) sharedPreferencesHelper.setSelectedAppWidgets(WidgetModel(widgetId))
        }
    }

    /**
     * WidgetFtuxDialog's confirm calls this; no focus timer is ever started, so there is nothing
     * to stop.
     */
    fun stopPomodoro() {}

    companion object {
        const val FEEDS_PAGE = 0
        const val HOME_PAGE = 1
    }
}
