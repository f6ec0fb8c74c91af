/*
 * Sealed type naming each kind of entry in the feed: a header, a footer, hosted app widgets, and
 * three other widget kinds identified only by a widget id.
 */
package com.app.flowlauncher.feeds

import android.appwidget.AppWidgetProviderInfo

sealed class MyFeedsItem {

    object Header : MyFeedsItem()

    data class AppWidget(
        val appWidgetProviderInfo: AppWidgetProviderInfo,
        val widgetId: Int,
        val position: Int
    ) : MyFeedsItem() {

        /**
         * Equality uses only the provider component and widgetId, so the same widget at a
         * different position still counts as equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as AppWidget

            if (appWidgetProviderInfo.provider != other.appWidgetProviderInfo.provider) return false
            if (widgetId != other.widgetId) return false

            return true
        }

        /**
         * The hash uses the same two fields so it matches equals; a provider hash h with widgetId
         * 7 gives 31*h + 7.
         */
        override fun hashCode(): Int {
            var result = appWidgetProviderInfo.provider.hashCode()
            result = 31 * result + widgetId
            return result
        }
    }

    data class CalendarFlowWidget(val widgetId: Int) : MyFeedsItem()

    data class TodoFlowWidget(val widgetId: Int) : MyFeedsItem()

    data class ScreenTimeFlowWidget(val widgetId: Int) : MyFeedsItem()

    object Footer : MyFeedsItem()
}
