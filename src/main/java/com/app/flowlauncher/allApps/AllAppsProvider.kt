package com.app.flowlauncher.allApps

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import com.app.flowlauncher.allApps.AllAppsSealedModel.AppInfoModel

class AllAppsProvider(private val packageManager: PackageManager, private val context: Context) {
    // SKELETON

    /**
     * Builds the launchable apps of every profile, sorted by label with a letter tag on the first
     * app of each letter, saves them as SharedPreferencesHelper's allAppsList and returns them.
     */
    fun updateAllAppsList(): List<AppInfoModel> = emptyList()

    /**
     * This profile's launchable activities, sorted by label.
     */
    fun getLaunchableApps(): MutableList<ResolveInfo> = mutableListOf()

    fun refreshIconsCache() {}
}
