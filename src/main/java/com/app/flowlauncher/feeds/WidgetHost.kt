package com.app.flowlauncher.feeds

import android.appwidget.AppWidgetHost
import android.content.Context

/**
 * Hosts the app widgets shown in the feed.
 */
class WidgetHost(context: Context) : AppWidgetHost(context, HOST_ID) {

    companion object {
        /**
         * Widget ids are allocated under this host id, so it must stay the same.
         */
        const val HOST_ID = 1024
    }
}
