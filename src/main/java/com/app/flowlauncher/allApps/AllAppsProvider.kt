package com.app.flowlauncher.allApps

import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Process
import android.os.UserManager
import com.app.flowlauncher.Flow
import com.app.flowlauncher.SharedPreferencesHelper
import com.app.flowlauncher.Utils.UserHandle
import com.app.flowlauncher.allApps.AllAppsSealedModel.AppInfoModel

class AllAppsProvider(private val packageManager: PackageManager, private val context: Context) {

    /**
     * Builds the launchable apps of every profile, sorted by label with a letter tag on the first
     * app of each letter ("#" for the others), saves them as SharedPreferencesHelper's allAppsList
     * and returns them. This user's apps come from the package manager, the other profiles' from
     * LauncherApps.
     */
    fun updateAllAppsList(): List<AppInfoModel> {
        val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
        val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
        // Each model keeps its profile, so one package installed in two profiles gives two
        // entries.
        val apps = userManager.userProfiles.flatMap { profile ->
            if (profile == Process.myUserHandle()) {
                getLaunchableApps().map {
                    val activity = it.activityInfo
                    AppInfoModel(
                        activity.packageName, activity.applicationInfo.packageName,
                        it.loadLabel(packageManager).toString(), userHandle = UserHandle(profile), name = activity.name
                    )
                }
            } else {
                // A null package lists every launchable activity of that profile.
                launcherApps.getActivityList(null, profile).map {
                    AppInfoModel(
                        it.componentName.packageName, it.applicationInfo.packageName,
                        it.label.toString(), userHandle = UserHandle(profile), name = it.componentName.className
                    )
                }
            }
        }.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.labelName.orEmpty() })
        // The sort runs first so that the tag lands on the first app of each group. For example,
        // "2go", "Apple", "axe", "Bee" get "#", "A", "", "B". A null label sorts as empty and gets
        // "#".
        val tags = HashSet<String>()
        apps.forEach { app ->
            val first = app.labelName?.firstOrNull()?.uppercaseChar()
            val tag = if (first?.isLetter() == true) first.toString() else "#"
            // add is false for a tag already seen, so later apps in the group get "". "#" goes
            // only on the first non-letter label in sort order, which can come after letters (a
            // label starting with "~").
            app.listTag = if (tags.add(tag)) tag else ""
        }
        // The tags are set before saving, so they are stored with the list on every call.
        SharedPreferencesHelper(context).setAllAppsList(apps)
        return apps
    }

    /**
     * This profile's launchable activities, sorted by label.
     */
    fun getLaunchableApps(): MutableList<ResolveInfo> =
        packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
            .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.loadLabel(packageManager).toString() })
            .toMutableList()

    /**
     * Drops the cached icons so that a new icon pack or shape shows.
     */
    fun refreshIconsCache() {
        // Does nothing while the application has no icons handler.
        Flow.getApplication(context).iconsHandler?.clearCache()
    }
}
