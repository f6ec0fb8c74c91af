/*
 * String names for analytics events and their property keys and values, so every call site uses
 * the same spelling.
 */
package com.app.flowlauncher.allApps

object AnalyticsConstants {

    object Events {
        const val MY_FEEDS = "my_feeds"
        const val SETTINGS = "settings"
        const val TASKS = "tasks"
    }

    object Properties {
        const val OPENED = "opened"
        const val TRUE = "true"
        const val SOURCE = "source"
        const val COMPLETED = "completed"
        const val DELETED = "deleted"
        const val ADDED = "added"
    }
}
