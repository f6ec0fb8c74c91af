package com.app.flowlauncher

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

object Constants {

    /**
     * One app's usage spans, as picked out of the day's events by its label.
     */
    data class AppUsageEvents(val appName: String, val appEvents: List<DisplayEventEntity>)

    /**
     * The time from startTime to endTime as e.g. "1h 5m"; under a minute gives "" unless seconds
     * are asked for, so no usage shows as empty text.
     */
    fun formatTotalTime(startTime: Long, endTime: Long, withSeconds: Boolean): String {
        val seconds = (endTime - startTime) / 1000
        val parts = mutableListOf<String>()
        if (seconds >= 3600) parts.add("${seconds / 3600}h")
        if (seconds % 3600 >= 60) parts.add("${seconds % 3600 / 60}m")
        if (withSeconds && seconds > 0 && seconds % 60 > 0) parts.add("${seconds % 60}s")
        return parts.joinToString(" ")
    }

    fun findTotalUsage(events: List<DisplayEventEntity>): Long =
        events.sumOf { it.endTime - it.startTime }

    fun getSpecificAppEvents(events: List<DisplayEventEntity>, appName: String): AppUsageEvents =
        AppUsageEvents(appName, events.filter { it.appName == appName })

    /**
     * The package of the default home app, falling back to this app's own package.
     */
    fun findLauncher(context: Context?): String {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        return context?.packageManager
            ?.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo?.packageName ?: context?.packageName ?: ""
    }
}
