/*
 * Backs a scrolling all-apps list with three fixed rows (a header with a settings button, a
 * tappable search bar and a recent-apps strip) followed by one row per app. The owner pushes data
 * in through setAllApps, setRecentlyUsedApps and setDisplayEventList. Each setter stores its value
 * in a field and notifies a range of rows, and the view holders read those fields again at bind
 * time. App rows get a label and icon from the PackageManager, a letter tag when the first letter
 * changes from the row above, and a usage time computed by Constants from the event list. Taps
 * leave through the constructor callbacks, and the recent-apps strip is a nested adapter that
 * reads the same recentlyUsedApps field.
 */
package com.app.flowlauncher.allApps

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.Constants
import com.app.flowlauncher.DisplayEventEntity
import com.app.flowlauncher.databinding.AllAppsSearchBarLayoutBinding
import com.app.flowlauncher.databinding.AppIconLayoutBinding
import com.app.flowlauncher.databinding.AppNameLayoutBinding
import com.app.flowlauncher.databinding.HeaderTextLayoutBinding
import com.app.flowlauncher.databinding.RecentlyOpenedLayoutBinding
import java.util.Locale

/**
 * The two flags change later only through setAllApps. The callbacks receive the search-bar tap
 * with its layout, app taps as a package name, long presses as label and package name, and the
 * header's settings-button tap.
 */
class AppsRecyclerAdapter(
    private var hideAppIcons: Boolean,
    private var showRecentApps: Boolean,
    private val onSearchClick: (binding: ConstraintLayout) -> Unit,
    private val appClickListener: (pkg: String) -> Unit,
    private val appLongClickListener: (appName: String, pkg: String) -> Unit,
    private val redirectToSettings: () -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Passed to Constants together with each app row's label to find that app's usage time.
     */
    private var mDisplayEventList: List<DisplayEventEntity> = listOf()
    /**
     * Apps in display order, where index i is shown at adapter position i + 3. Letter tags appear
     * once per letter only when apps sharing a first letter sit next to each other, for example
     * when sorted by label.
     */
    private var allAppsList: List<ResolveInfo> = listOf()
    /**
     * Read by the recent-apps row, which hides itself when the list is empty, and by the nested
     * adapter for its item count.
     */
    private var recentlyUsedApps: List<ResolveInfo> = listOf()

    /**
     * These view types equal the adapter positions of the three fixed rows, so setRecentlyUsedApps
     * can pass RECENTLY_USED_VIEW_HOLDER to notifyItemChanged as a position.
     */
    companion object {
        const val HEADER_VIEW_HOLDER = 0
        const val SEARCH_BAR_VIEW_HOLDER = 1
        const val RECENTLY_USED_VIEW_HOLDER = 2
        const val APP_NAME_VIEW_HOLDER = 3
    }

    override fun getItemCount(): Int {
        // The count is the app list plus the three fixed rows, since apps are bound from adapter
        // position 3 on; with 10 apps this gives 13 items, so positions 3 to 12 map to apps 0 to 9.
        return allAppsList.size + 3
    }

    /**
     * The type depends only on the position, so the three fixed rows exist even when the app list
     * is empty. Position 5, for example, falls to else and shows app 2.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> HEADER_VIEW_HOLDER
            1 -> SEARCH_BAR_VIEW_HOLDER
            2 -> RECENTLY_USED_VIEW_HOLDER
            else -> APP_NAME_VIEW_HOLDER
        }
    }

    /**
     * Holders read adapter fields each time they bind, so a notify call after a setter is enough
     * to refresh them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is HeaderViewHolder -> {
                holder.bind()
            }
            is SearchBarViewHolder -> {
                holder.bind()
            }
            is RecentAppsViewHolder -> {
                holder.bind()
            }
            is AppNameViewHolder -> {
                // app rows come after the header, search bar and recent apps rows
                holder.bind(position - 3)
            }
        }
    }

    /**
     * Rows are inflated with attachToRoot false because RecyclerView attaches them itself. Any
     * view type not matched above becomes an app-name row.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        return when (viewType) {
            HEADER_VIEW_HOLDER -> {
                val binding =
                    HeaderTextLayoutBinding
                        .inflate(
                            LayoutInflater.from(parent.context),
                            parent, false
                        )

                HeaderViewHolder(binding)
            }
            SEARCH_BAR_VIEW_HOLDER -> {
                val binding = AllAppsSearchBarLayoutBinding
                    .inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                SearchBarViewHolder(binding)

            }
            RECENTLY_USED_VIEW_HOLDER -> {
                val binding =
                    RecentlyOpenedLayoutBinding
                        .inflate(
                            LayoutInflater.from(parent.context),
                            parent, false
                        )

                RecentAppsViewHolder(binding)
            }
            else -> {
                val binding =
                    AppNameLayoutBinding
                        .inflate(
                            LayoutInflater.from(parent.context),
                            parent, false
                        )

                AppNameViewHolder(binding)
            }

        }


    }

    inner class HeaderViewHolder(private val binding: HeaderTextLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            binding.header.text = "Apps"
            binding.settingsIv.setOnClickListener {
                redirectToSettings()
            }
        }
    }


    inner class SearchBarViewHolder(private val binding: AllAppsSearchBarLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {


        /**
         * With focus turned off the field does not take focus, so a tap reaches the click
         * listener, which hands the surrounding constraint layout to onSearchClick.
         */
        fun bind() {
            binding.searchBar.isFocusable = false
            binding.searchBar.isClickable = true
            binding.searchBar.setOnClickListener {
                onSearchClick(binding.searchBarConstraint)
            }
        }

    }


    inner class RecentAppsViewHolder(
        private val binding: RecentlyOpenedLayoutBinding
    ) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Each bind attaches a new nested adapter, so the strip reads the current
         * recentlyUsedApps. When apps are present, all three views follow showRecentApps; when
         * there are none, only the root is hidden.
         */
        fun bind() {
            val recentlyUsedAppsRecyclerAdapter = RecentAppsRecyclerAdapter()
            if (recentlyUsedApps.size > 0) {
                if (showRecentApps) {
                    binding.rootLayout.visibility = View.VISIBLE
                    binding.recentlyUsedAppsRecycler.visibility = View.VISIBLE
                    binding.recentAppsHeader.visibility = View.VISIBLE
                } else {
                    binding.rootLayout.visibility = View.GONE
                    binding.recentlyUsedAppsRecycler.visibility = View.GONE
                    binding.recentAppsHeader.visibility = View.GONE
                }
                binding.recentlyUsedAppsRecycler.adapter = recentlyUsedAppsRecyclerAdapter
            } else {
                binding.rootLayout.visibility = View.GONE
            }
        }

    }


    inner class AppNameViewHolder(private val binding: AppNameLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Looked up once per holder and reused for every label and icon load in bind.
         */
        private val packageManager = binding.root.context.packageManager

        /**
         * Two parallel sets of views exist, one laid out beside an icon and one without, and only
         * one set is visible at a time. bind later shows or hides the chosen usage text and dot
         * again, depending on the usage time.
         */
        private fun toggleIconLayoutVisibility(hideAppIcons: Boolean) {
            if (hideAppIcons) {
                binding.appIcon.visibility = View.GONE
                binding.usageTimeText.visibility = View.GONE
                binding.dotIcon.visibility = View.GONE
                binding.appNameTextView.visibility = View.GONE
                binding.noImageUsageTimeText.visibility = View.VISIBLE
                binding.noImageDotIcon.visibility = View.VISIBLE
                binding.noImageAppNameTextView.visibility = View.VISIBLE
            } else {
                binding.appIcon.visibility = View.VISIBLE
                binding.usageTimeText.visibility = View.VISIBLE
                binding.dotIcon.visibility = View.VISIBLE
                binding.appNameTextView.visibility = View.VISIBLE
                binding.noImageUsageTimeText.visibility = View.GONE
                binding.noImageDotIcon.visibility = View.GONE
                binding.noImageAppNameTextView.visibility = View.GONE
            }
        }


        /**
         * position is an index into allAppsList, already shifted down by 3 in onBindViewHolder.
         */
        fun bind(position: Int) {
            toggleIconLayoutVisibility(hideAppIcons)
            val resolveInfo = allAppsList[position]

            val applicationInfo = resolveInfo.activityInfo.applicationInfo
            val appName = resolveInfo.loadLabel(packageManager).toString()
            Log.i(
                "appCategory: $appName",
                applicationInfo.category.toString()
            )
            // The label of the app above decides whether this row starts a new letter. Row 0 gets
            // an empty string here and is handled by the first-row branch instead.
            val previousAppName: String
            if (position > 0) {
                previousAppName = allAppsList[position - 1]
                    .loadLabel(packageManager)
                    .toString()
            } else {
                previousAppName = ""
            }

            // Listeners are set again on every bind because holders are recycled across apps.
            // Capturing this bind's package keeps a recycled row from launching the app it showed
            // before.
            binding.root.setOnClickListener {
                appClickListener(applicationInfo.packageName)
            }
            binding.root.setOnLongClickListener {
                appLongClickListener(appName, applicationInfo.packageName)
                // Returning true marks the long press as consumed, so no ordinary click follows
                // it.
                true
            }
            // show the letter tag only on the first app of each starting letter
            if (position == 0) {
                // The first row always gets a tag: its capitalized first letter when that is a to
                // z, otherwise "#". For example, "  zoom" gives "Z" and "7-Zip" gives "#".
                binding.appNameTag.text =
                    if (appName.trim().isNotEmpty()
                        && appName.trim()
                            .substring(0, 1)
                            .lowercase(Locale.getDefault()).single() in 'a'..'z'
                    )
                        appName.trim()
                            .substring(0, 1)
                            .capitalize() else "#"
                binding.appNameTag.visibility = View.VISIBLE
            } else if (appName.trim().isNotEmpty()
                && previousAppName.trim().isNotEmpty()
                && position > 0
                && appName.trim().substring(0, 1)
                    .lowercase(Locale.ROOT)
                        != previousAppName.trim().substring(0, 1)
                    .lowercase(Locale.ROOT)
            ) {
                // Reached when the first letter differs, ignoring case, from the row above, for
                // example "Maps" after "Gmail". Only a to z letters get a tag here, so "7-Zip"
                // after "Zoom" shows no tag.
                if (appName.trim()
                        .substring(0, 1)
                        .lowercase(Locale.getDefault()).single() in 'a'..'z'
                ) {
                    binding.appNameTag.text =
                        if (appName.trim().isNotEmpty())
                            appName.trim()
                                .substring(0, 1)
                                .capitalize()
                        else "#"
                    binding.appNameTag.visibility = View.VISIBLE
                } else {
                    binding.appNameTag.visibility = View.GONE
                }
            } else {
                // This branch covers a first letter equal to the row above, or a blank label on
                // either row. Hiding the tag also clears any tag a recycled row had shown.
                binding.appNameTag.visibility = View.GONE
            }

            // Pick the view set that toggleIconLayoutVisibility made visible, so the name and
            // usage go to the views actually on screen.
            val appNameText = if (hideAppIcons)
                binding.noImageAppNameTextView
            else
                binding.appNameTextView

            val dotIcon =
                if (hideAppIcons)
                    binding.noImageDotIcon
                else
                    binding.dotIcon

            val usageTimeText =
                if (hideAppIcons)
                    binding.noImageUsageTimeText
                else
                    binding.usageTimeText
            appNameText.text = appName.trim()
            if (!hideAppIcons) {
                binding.appIcon.setImageDrawable(applicationInfo.loadIcon(packageManager))
            }
            // Usage comes from mDisplayEventList through three Constants helpers: select this
            // app's events by label, total them, then format the total.
            val specificAppEvent =
                Constants.getSpecificAppEvents(mDisplayEventList, appName)
            val totalUsage =
                Constants.findTotalUsage(specificAppEvent.appEvents)
            val formattedTime =
                Constants.formatTotalTime(
                    0,
                    totalUsage,
                    false
                )
            // A blank result hides both the usage text and the dot, so an app without usage shows
            // only its name.
            if (formattedTime.isNotEmpty()
                && !formattedTime.isBlank()
            ) {
                usageTimeText.visibility = View.VISIBLE
                dotIcon.visibility = View.VISIBLE
                usageTimeText.text = formattedTime
            } else {
                usageTimeText.visibility = View.GONE
                dotIcon.visibility = View.GONE
            }

        }
    }


    fun setAllApps(
        appsList: List<ResolveInfo>,
        hideAppIcons: Boolean,
        showRecentApps: Boolean
    ) {
        // The caller's list object is kept rather than copied, so the caller must not change it
        // afterwards without notifying this adapter.
        val oldSize = this.allAppsList.size
        this.allAppsList = appsList
        // The new flags are read on the next bind. Only app rows are renotified here, so the
        // recent-apps row picks up showRecentApps when it is next rebound.
        this.hideAppIcons = hideAppIcons
        this.showRecentApps = showRecentApps
        // App rows start at adapter position 3, so the range begins there; the header, search bar
        // and recent apps rows are not rebound by this call. Rows past the shorter of the old and
        // new lists are reported as inserted or removed.
        notifyItemRangeChanged(
            3,
            minOf(oldSize, allAppsList.size)
        )
        // For example, going from 10 to 14 apps changes positions 3 to 12 and inserts 4 rows at
        // 13. Going from 10 to 6 changes positions 3 to 8 and removes 4 rows from 9. Equal sizes
        // take the else branch and remove zero rows.
        if (allAppsList.size > oldSize) notifyItemRangeInserted(3 + oldSize, allAppsList.size - oldSize)
        else notifyItemRangeRemoved(3 + allAppsList.size, oldSize - allAppsList.size)
    }


    fun setDisplayEventList(displayEventEntityList: List<DisplayEventEntity>?) {
        // A null list makes the !! throw, so callers must pass a non-null list.
        this.mDisplayEventList = displayEventEntityList!!
        // Only app rows show usage, so the range skips the three fixed rows. With 10 apps,
        // positions 3 to 12 rebind.
        notifyItemRangeChanged(
            3,
            allAppsList.size
        )
    }

    /**
     * Rebinding position 2 makes RecentAppsViewHolder attach a new nested adapter, which then
     * reads this list.
     */
    fun setRecentlyUsedApps(appsList: List<ResolveInfo>) {
        this.recentlyUsedApps = appsList
        notifyItemChanged(RECENTLY_USED_VIEW_HOLDER)
    }

    /**
     * Being an inner class of the outer adapter, it reads recentlyUsedApps and appClickListener
     * directly and keeps no list of its own.
     */
    inner class RecentAppsRecyclerAdapter :
        RecyclerView.Adapter<RecentAppsRecyclerAdapter.ViewHolder>() {

        override fun getItemCount(): Int {
            return recentlyUsedApps.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(recentlyUsedApps[position])
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = AppIconLayoutBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ViewHolder(binding)
        }


        inner class ViewHolder(val binding: AppIconLayoutBinding) :
            RecyclerView.ViewHolder(binding.root) {

            val packageManager: PackageManager = binding.root.context.packageManager


            /**
             * Unlike app rows, this tile shows the loaded label as is, without trimming.
             */
            fun bind(resolveInfo: ResolveInfo) {

                val icon = resolveInfo.activityInfo.applicationInfo.loadIcon(packageManager)
                val appName = resolveInfo.loadLabel(packageManager)

                binding.appIcon.setImageDrawable(icon)
                binding.appNameTv.text = appName

                // A tap sends the package name to the same callback as a tap on a full-list row.
                // No long-press handler is set here.
                binding.root.setOnClickListener {
                    appClickListener(resolveInfo.activityInfo.applicationInfo.packageName)
                }
            }
        }

    }
}
