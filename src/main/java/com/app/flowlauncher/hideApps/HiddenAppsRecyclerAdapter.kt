/*
 * RecyclerView adapter that lists hidden apps. Each row shows an icon loaded through Glide and the
 * app's label, and row taps are forwarded to the clickListener supplied by the caller. Icons come
 * from the application's iconsHandler when possible, falling back to the package manager's
 * application icon. Failures in either lookup are reported to Crashlytics, so a bad entry does not
 * crash the bind.
 */
package com.app.flowlauncher.hideApps

import android.content.ComponentName
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.allApps.AllAppsSealedModel.AppInfoModel
import com.app.flowlauncher.Flow
import com.app.flowlauncher.Utils.UserHandle
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.databinding.AppNameLayoutBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * appsList is a plain var: assigning a new list does not redraw any rows until one of
 * RecyclerView's notify methods is called.
 */
class HiddenAppsRecyclerAdapter(
    var appsList: List<AppInfoModel>,
    val clickListener: (AppInfoModel) -> Unit
) : RecyclerView.Adapter<HiddenAppsRecyclerAdapter.AppsViewHolder>() {

    override fun getItemCount(): Int {
        return appsList.size
    }

    override fun onBindViewHolder(holder: AppsViewHolder, position: Int) {
        holder.bind(appsList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppsViewHolder {
        val binding = AppNameLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AppsViewHolder(binding)
    }


    inner class AppsViewHolder(private val binding: AppNameLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Taken once per holder from the row's context and reused by every bind for the fallback
         * icon lookup.
         */
        private val packageManager = binding.root.context.packageManager
        fun bind(appsModel: AppInfoModel) {
            // themed icon first, falling back to the package's own icon
            val glideLoad = Glide.with(binding.root.context).load(
                try {
                    // If iconsHandler is null, the safe call yields null and Glide is handed null.
                    // A missing userHandle is replaced by a default UserHandle().
                    Flow.getApplication(binding.root.context).iconsHandler?.getDrawableIconForPackage(
                        appsModel.activityInfoPackageName.toString(),
                        appsModel.userHandle ?: UserHandle(),
                        ComponentName(
                            appsModel.activityInfoPackageName.toString(),
                            appsModel.name.toString()
                        )
                    )
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    try {
                        // The fallback looks up applicationInfoPackageName, while the themed
                        // lookup uses activityInfoPackageName together with the model's name as
                        // the component.
                        packageManager.getApplicationInfo(appsModel.applicationInfoPackageName.toString(), 0)
                            .loadIcon(packageManager)
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            )
            // Sizing the request to 40dp per side, for example 120px on a screen at three times
            // baseline density, keeps the decoded bitmap small whatever the source icon size.
            glideLoad.apply(
                RequestOptions().override(
                    Utils.dpToPx(40F, binding.root.context),
                    Utils.dpToPx(40F, binding.root.context)
                )
            ).into(binding.appIcon)

            binding.appNameTextView.text = appsModel.labelName
            // A new listener is set on every bind, so a recycled row always reports the model it
            // currently shows rather than an earlier one.
            binding.root.setOnClickListener { clickListener(appsModel) }

            // removing dot and time indicator icons
            binding.dotIcon.visibility = View.GONE
            binding.usageTimeText.visibility = View.GONE
        }

    }

}
