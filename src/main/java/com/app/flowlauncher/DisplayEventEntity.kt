package com.app.flowlauncher

/**
 * One span of an app in the foreground, from its start to its end in epoch milliseconds.
 */
data class DisplayEventEntity(
    val appName: String,
    val packageName: String,
    val startTime: Long,
    val endTime: Long
)
