/*
 * Shows this profile's launchable apps, minus the ones hidden for this user, in
 * AppsRecyclerAdapter, together with today's usage events and up to five recently used apps.
 * loadApps rebuilds the apps field on each resume and on each package change. The usage observer,
 * started when the view is created, passes each event list both to the adapter and to recentApps,
 * which matches events against that same apps field. Taps launch the app, long presses open the
 * system app-details page, and the search row opens global search.
 */
package com.app.flowlauncher.allApps

import android.app.SearchManager
import android.app.usage.UsageStatsManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.app.flowlauncher.Constants
import com.app.flowlauncher.DisplayEventEntity
import com.app.flowlauncher.RetrieveViewModel
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.UserHandle
import com.app.flowlauncher.databinding.FragmentAllAppsBinding
import com.app.flowlauncher.settings.SettingsActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import javax.inject.Inject

/**
 * The all-apps page: this profile's launchable apps less the hidden ones, with today's usage and
 * the recently used apps above them.
 */
class AllAppsFragment : BaseFragment() {

    /**
     * Filled by the injection in BaseFragment.onAttach, so it is not usable before the fragment is
     * attached.
     */
    @Inject
    lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    /**
     * Scoped to the fragment rather than its view, so the same view model and LiveData survive a
     * view being recreated.
     */
    private val viewModel: RetrieveViewModel by lazy {
        ViewModelProvider(this)[RetrieveViewModel::class.java]
    }

    /**
     * The list from the last loadApps call; recentApps resolves packages only against this, so
     * hidden or non-launchable packages never show as recent.
     */
    private var apps: MutableList<ResolveInfo> = mutableListOf()

    /**
     * Built with the fragment and kept across view recreation; a tap on a package without a launch
     * intent does nothing, because the let is skipped on null.
     */
    private val adapter = AppsRecyclerAdapter(
        false,
        true,
        onSearchClick = { openGlobalSearch() },
        appClickListener = { pkg ->
            requireContext().packageManager.getLaunchIntentForPackage(pkg)?.let { startActivity(it) }
        },
        appLongClickListener = { _, pkg ->
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$pkg")))
        },
        redirectToSettings = { startActivity(Intent(requireContext(), SettingsActivity::class.java)) }
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The binding is only used here and is not kept, so nothing in this fragment holds the
        // view after it is destroyed.
        val binding = FragmentAllAppsBinding.inflate(inflater, container, false)
        binding.allAppsRecycler.adapter = adapter
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If no LiveData is returned, nothing is observed; observing with viewLifecycleOwner stops
        // delivery once the view is gone.
        viewModel.getDisplayUsageEventsList()?.observe(viewLifecycleOwner) {
            adapter.setDisplayEventList(it)
            // If events arrive before loadApps has filled apps, recents come out empty until the
            // next emission.
            adapter.setRecentlyUsedApps(recentApps(it))
        }
    }

    /**
     * Reloads on every return, so apps hidden or shown meanwhile are up to date, then asks for
     * today's usage.
     */
    override fun onResume() {
        super.onResume()
        loadApps()
        val usageStatsManager =
            requireContext().getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // Usage is requested after the list is reloaded, so recents from the new events are
        // matched against the fresh apps.
        viewModel.triggerEvents(usageStatsManager, arrayListOf(Constants.findLauncher(context)))
    }

    override fun updateShared(changedPackageName: String) {
        // The changed package name is not used; any change reloads the whole list.
        loadApps()
    }

    private fun loadApps() {
        // Rebuilt the same way as stored handles are, so the comparison below is between handles
        // made alike.
        val me = UserHandle().realHandle
        // Hidden entries saved without a user handle count as this user's.
        val hidden = sharedPreferencesHelper.getHiddenApps()
            .filter { (it.userHandle ?: UserHandle()).realHandle == me }
            .map { it.applicationInfoPackageName }
        apps = AllAppsProvider(requireContext().packageManager, requireContext()).getLaunchableApps()
            .filter { it.activityInfo.packageName !in hidden }.toMutableList()
        // Replaces the adapter's app list on each load; recents are refreshed only by the next
        // usage emission.
        adapter.setAllApps(apps, hideAppIcons = false, showRecentApps = true)
    }

    /**
     * The shown apps used today, latest end time first, at most five.
     */
    private fun recentApps(events: List<DisplayEventEntity>): MutableList<ResolveInfo> =
        events.sortedByDescending { it.endTime }.map { it.packageName }.distinct()
            .mapNotNull { pkg -> apps.find { it.activityInfo.packageName == pkg } }
            .take(5).toMutableList()

    /**
     * Example for recentApps: events A end 10, B end 20, A end 30 sort to A, B, A, then distinct
     * gives A, B, each looked up in apps.
     */
    private fun openGlobalSearch() {
        try {
            startActivity(
                Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: ActivityNotFoundException) {
            // A device with no global search activity gets the error recorded instead of a crash.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
