/*
 * Drives a favorites picker list made of three fixed header rows followed by one selectable row
 * per app. Apps arrive through setAllApps, and every app row maps to allAppsList by subtracting
 * OFFSET from its adapter position. Each app row reads the stored favorites from
 * SharedPreferencesHelper to draw its checkbox and to enforce a 5- or 10-app limit before passing
 * a tap to onClick. getSectionTitle feeds the fast scroller with each label's first letter and
 * calls triggerHaptic whenever that letter changes, tracked in lastScrolledTag.
 */
package com.app.flowlauncher.favorites

import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.UserHandle as OsUserHandle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.app.flowlauncher.allApps.AllAppsSealedModel.AppInfoModel
import com.app.flowlauncher.Flow
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.UserHandle
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.databinding.HeaderDescriptionTextLayoutBinding
import com.app.flowlauncher.databinding.HeaderTextLayoutBinding
import com.app.flowlauncher.databinding.SelectableAppNameLayoutBinding
import com.app.flowlauncher.databinding.SelectedAppsTextLayoutBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Locale

/**
 * onClick receives the tapped app, this adapter and the app's index in allAppsList rather than its
 * row position; isTenAppsAllowed sets both the limit text and the enforced limit.
 */
class FavoritesRecyclerAdapter(private val isTenAppsAllowed: Boolean,
                               private val onClick : (appInfoModel: AppInfoModel, adapter: FavoritesRecyclerAdapter, position: Int) -> Unit,
                               private val triggerHaptic: () -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), SectionTitleProvider {

    /**
     * Starts empty, so the first real title the fast scroller asks for always triggers haptic
     * feedback.
     */
    private var lastScrolledTag = ""

    /**
     * Replaced as a whole by setAllApps; the app row at adapter position p shows allAppsList[p -
     * OFFSET].
     */
    private var allAppsList: List<AppInfoModel> = ArrayList()
    // Header rows shown before the app list
    private val OFFSET = 3
    override fun getItemCount(): Int {
        // For example, 40 apps give 43 rows, with the first app at position 3.
        return allAppsList.size + OFFSET
    }

    override fun getItemViewType(position: Int): Int {
        // Each of rows 0, 1 and 2 has its own type, matching the branches of onCreateViewHolder;
        // every later row is an app row of type 3.
        return when(position) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> 3
        }
    }

    override fun getSectionTitle(position: Int): String {
        // Header rows give a negative index and an empty label makes substring throw; both land in
        // the catch and return "#" without touching lastScrolledTag or firing haptics.
        return try {
            val title = allAppsList[position - OFFSET].labelName?.substring(0, 1).toString().uppercase(Locale.getDefault())

            // Haptics fire only when the letter differs from the previous one, so scrolling
            // through several apps starting with C vibrates once on entering C.
            if (lastScrolledTag != title) {
                triggerHaptic()

                lastScrolledTag = title
            }

            return title
        } catch (e: Exception) {
            "#"
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header holders ignore the position; only app rows need the OFFSET shift.
        if(holder is HeaderViewHolder) {
            holder.bind()
        } else if(holder is HeaderDescViewHolder) {
            holder.bind()
        } else if(holder is AllAppsTextViewHolder) {
            holder.bind()
        } else if(holder is AllAppsViewHolder){
            holder.bind(allAppsList[position-OFFSET], position - OFFSET)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when(viewType) {
            0 -> {
                val binding = HeaderTextLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                holder = HeaderViewHolder(binding)
            }
            1 -> {
                val binding = HeaderDescriptionTextLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                holder = HeaderDescViewHolder(binding)
            }
            2 -> {
                val binding = SelectedAppsTextLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                holder = AllAppsTextViewHolder(binding)
            }
            else -> {
                val binding = SelectableAppNameLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                holder = AllAppsViewHolder(binding)
            }
        }
        return holder
    }

    inner class HeaderViewHolder(private val binding: HeaderTextLayoutBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            binding.header.text = "Favorites"
        }
    }

    inner class HeaderDescViewHolder(private val binding: HeaderDescriptionTextLayoutBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            // Same limit rule as the click listener in AllAppsViewHolder, so the text matches what
            // is enforced.
            val limit = if(isTenAppsAllowed) 10 else 5
            binding.descriptionText.text = "Choose upto ${limit} apps most useful to you that will remain in home screen."
        }
    }

    inner class AllAppsTextViewHolder(private val binding:SelectedAppsTextLayoutBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            binding.selectedApp.text = "ALL APPS"
        }
    }

    inner class AllAppsViewHolder(private val binding: SelectableAppNameLayoutBinding): RecyclerView.ViewHolder(binding.root) {
        /**
         * Taken once per holder from its view's context and reused by the icon fallback in bind.
         */
        private val packageManager: PackageManager = binding.root.context.packageManager

        private fun inflateCheckbox(packageName: String?, userHandle: OsUserHandle) {
            // Unchecked when the package is null or no stored favorite has the same package name
            // (case-sensitive) and the same user handle. A favorite stored without a handle is
            // compared as the default UserHandle().realHandle, so one app under two profiles is
            // checked separately.
            if(packageName == null || !SharedPreferencesHelper(binding.root.context).favoritesApps.any { it.activityInfoPackageName.equals(packageName, ignoreCase = false) && (it.userHandle?.realHandle ?: UserHandle().realHandle) == userHandle }) {
                binding.checkboxIcon.setImageDrawable(ContextCompat.getDrawable(binding.root.context, R.drawable.ic_checkbox_unchecked))
                return
            }
            binding.checkboxIcon.setImageDrawable(ContextCompat.getDrawable(binding.root.context, R.drawable.ic_check_box_selected))
        }

        fun bind(appInfoModel: AppInfoModel, position: Int) {
            val appName = appInfoModel.labelName
            val appNameTag = appInfoModel.listTag
            val packageName = appInfoModel.activityInfoPackageName
            binding.appNameTextView.text = appName
            // Uses the same null default as inflateCheckbox and the click listener, so all three
            // comparisons follow one rule.
            val userHandle: OsUserHandle = appInfoModel.userHandle?.realHandle ?: UserHandle().realHandle
            // An empty tag hides the tag view; its text is still set either way.
            if (appNameTag == "") {
                binding.appNameTag.visibility = View.GONE
            } else {
                binding.appNameTag.visibility = View.VISIBLE
            }
            binding.appNameTag.text = appNameTag

            // The icons handler is tried first with package, handle and component; if it throws,
            // the exception is recorded and the PackageManager icon for applicationInfoPackageName
            // is used instead. If that also throws, it is recorded too. The result is resized to
            // 38dp square.
            Glide.with(binding.root.context).load(
                try {
                    Flow.getApplication(binding.root.context).iconsHandler?.getDrawableIconForPackage(
                        packageName.toString(),
                        appInfoModel.userHandle ?: UserHandle(),
                        ComponentName(
                            appInfoModel.activityInfoPackageName.toString(),
                            appInfoModel.name.toString()
                        )
                    )
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    try {
                        packageManager.getApplicationInfo(
                            appInfoModel.applicationInfoPackageName.toString(),
                            0
                        ).loadIcon(packageManager)
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            )
                .apply(RequestOptions().override(
                    Utils.dpToPx(38F, binding.root.context),
                    Utils.dpToPx(38F, binding.root.context)
                ))
                .into(binding.appIcon)

            // Favorites are re-read from preferences on every tap, so the count includes changes
            // onClick made after this row was bound.
            binding.root.setOnClickListener {

                val limit = if(isTenAppsAllowed) 10 else 5
                // Example: with isTenAppsAllowed false and 5 favorites stored, tapping a stored
                // favorite still reaches onClick, while any other app shows "Only 5 apps allowed".
                if(SharedPreferencesHelper(binding.root.context).favoritesApps.size >= limit) {
                    if( SharedPreferencesHelper(binding.root.context).favoritesApps.any { it.activityInfoPackageName.equals(packageName, ignoreCase = false) && (it.userHandle?.realHandle ?: UserHandle().realHandle) == userHandle} ) {
                        onClick(appInfoModel, this@FavoritesRecyclerAdapter, position)
                    } else {
                        Toast.makeText(binding.root.context, "Only $limit apps allowed", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    onClick(appInfoModel, this@FavoritesRecyclerAdapter, position)
                }
            }

            // The checkbox reflects preferences at bind time and only changes when the row is
            // rebound.
            inflateCheckbox(packageName, userHandle)
        }

    }

    fun setAllApps(appsList: List<AppInfoModel>){
        // The old size must be read before the list is replaced, because the notifications below
        // are computed from both sizes.
        val oldSize = allAppsList.size
        allAppsList = appsList
        // Marks the rows both lists share as changed from OFFSET on, and reports the rest as
        // added or removed when the list size differs.
        notifyItemRangeChanged(OFFSET, minOf(oldSize, allAppsList.size))
        // Example: going from 10 to 12 apps marks rows 3 to 12 changed and inserts 2 rows at 13;
        // going from 12 to 10 marks rows 3 to 12 changed and removes 2 rows at 13. Equal sizes
        // report a removal of zero rows.
        if (allAppsList.size > oldSize) notifyItemRangeInserted(OFFSET + oldSize, allAppsList.size - oldSize)
        else notifyItemRangeRemoved(OFFSET + allAppsList.size, oldSize - allAppsList.size)
    }
}
