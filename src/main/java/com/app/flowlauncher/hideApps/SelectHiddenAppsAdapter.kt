/*
 * Lists apps for choosing which ones to hide. Position 0 is a header row, and every later position
 * shows one app with its icon, name, optional tag and a checkbox. setAllApps replaces the list and
 * rebinds every row. onCreateViewHolder picks the row layout by view type, and onBindViewHolder
 * shifts the position down by one to index the app list. Each app row reads the stored hidden apps
 * to draw its checkbox, and a tap passes the app, this adapter and its list index to onClick.
 */
package com.app.flowlauncher.hideApps

import android.content.ComponentName
import android.os.UserHandle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.allApps.AllAppsSealedModel.AppInfoModel
import com.app.flowlauncher.Flow
import com.app.flowlauncher.R
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.databinding.SelectableAppNameLayoutBinding
import com.app.flowlauncher.databinding.SelectedAppsTextLayoutBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * onClick receives the index into the app list, which is one less than the adapter position
 * because of the header row.
 */
class SelectHiddenAppsAdapter(
    val onClick: (AppInfoModel, SelectHiddenAppsAdapter, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var allAppsList: List<AppInfoModel> = ArrayList()
    override fun getItemCount(): Int {
        // The extra item is the header row, so an empty app list still gives a count of 1.
        return allAppsList.size + 1
    }
    /**
     * 0 marks the header and 1 any app row; onCreateViewHolder branches on these same values.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            0
        } else {
            1
        }
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AllAppsTextViewHolder) {
            holder.bind()
        } else if (holder is AllAppsViewHolder) {
            // Subtracting one skips the header, so adapter position 3 binds allAppsList[2], and 2
            // is the index later handed to onClick.
            holder.bind(allAppsList[position - 1], position - 1)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        if (viewType == 0) {
            val binding: SelectedAppsTextLayoutBinding =
                SelectedAppsTextLayoutBinding.inflate(inflater, parent, false)
            return AllAppsTextViewHolder(binding)
        } else {
            val binding: SelectableAppNameLayoutBinding =
                SelectableAppNameLayoutBinding.inflate(inflater, parent, false)
            return AllAppsViewHolder(binding)
        }
    }
    fun setAllApps(appsList: List<AppInfoModel>) {
        allAppsList = appsList
        // Rebinds every row, including the header, after the list reference is swapped.
        notifyDataSetChanged()
    }

    inner class AllAppsTextViewHolder(private val binding: SelectedAppsTextLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            // The header is bound invisible, so its text is set but never shown.
            binding.root.isVisible = false
            binding.selectedApp.text = "ALL APPS"
        }
    }
    inner class AllAppsViewHolder(private val binding: SelectableAppNameLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Used only for the fallback icon lookup in bind.
         */
        private val packageManager = binding.root.context.packageManager
        private fun inflateCheckbox(
            appInfoModel: AppInfoModel,
            userHandle: UserHandle
        ) {
            val sharedPref: SharedPreferencesHelper =
                SharedPreferencesHelper(binding.root.context)
            // Read again on every bind, so the checkbox shows whatever is stored at the time the
            // row is drawn.
            val hiddenApps: ArrayList<AppInfoModel> = sharedPref.getHiddenApps()
            var isSelected: Boolean = false
            hiddenApps.forEach {
                // A stored entry matches only when both the package name and the user handle
                // match; an entry without a handle is compared through a default UserHandle's
                // realHandle, the same default bind uses.
                if (it.activityInfoPackageName == appInfoModel.activityInfoPackageName && (it.userHandle?.realHandle ?: com.app.flowlauncher.Utils.UserHandle().realHandle) == userHandle) {
                    isSelected = true
                    // return@forEach only moves on to the next entry rather than ending the loop,
                    // and isSelected stays true once set.
                    return@forEach
                }
            }
            if (isSelected) {
                binding.checkboxIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        binding.root.context,
                        R.drawable.ic_check_box_selected
                    )
                )
            } else {
                binding.checkboxIcon.setImageDrawable(
                    ContextCompat.getDrawable(
                        binding.root.context,
                        R.drawable.ic_checkbox_unchecked
                    )
                )
            }
        }
        fun bind(
            appInfoModel: AppInfoModel,
            position: Int
        ) {
            val appName: String = appInfoModel.labelName ?: ""
            val appTag: String = appInfoModel.listTag ?: ""
            val appPackage: String? = appInfoModel.activityInfoPackageName
            // Falls back to the default handle's realHandle when the model has none, matching the
            // comparison in inflateCheckbox.
            val userHandle: UserHandle = appInfoModel.userHandle?.realHandle ?: com.app.flowlauncher.Utils.UserHandle().realHandle

            binding.appNameTextView.setText(appName)
            // An empty or null tag hides the tag view.
            binding.appNameTag.isVisible = (appTag != "")
            binding.appNameTag.text = appTag
            val manager: RequestManager = Glide.with(binding.root.context)
            // Holds the icon-pack drawable, or the package's own icon if that lookup throws; if
            // iconsHandler is null the result is null without trying the fallback.
            val icon: Any? = try {
                Flow.getApplication(binding.root.context).iconsHandler?.getDrawableIconForPackage(
                    appPackage.toString(),
                    appInfoModel.userHandle ?: com.app.flowlauncher.Utils.UserHandle(),
                    ComponentName(
                        appInfoModel.activityInfoPackageName.toString(),
                        appInfoModel.name.toString()
                    )
                )
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                // Fall back to the app's own icon when the icon pack lookup fails
                try {
                    packageManager.getApplicationInfo(appInfoModel.applicationInfoPackageName.toString(), 0)
                        .loadIcon(packageManager)
                } catch (e1: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e1)
                }
            }
            // Both width and height are requested at 38dp converted to pixels.
            manager
                .load(icon)
                .apply(
                    RequestOptions().override(
                        Utils.dpToPx(38f, binding.root.context),
                        Utils.dpToPx(38f, binding.root.context)
                    )
                )
                .into(binding.appIcon)
            // The listener is replaced on each bind, so a recycled row reports its current app and
            // index.
            binding.root.setOnClickListener {
                onClick.invoke(appInfoModel, this@SelectHiddenAppsAdapter, position)
            }
            // Runs last, after the name, tag and icon are set.
            inflateCheckbox(appInfoModel, userHandle)
        }
    }
}
