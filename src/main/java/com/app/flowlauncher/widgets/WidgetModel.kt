/*
 * Pairs a widget id with an optional dimensionsInLine value, which defaults to null.
 */
package com.app.flowlauncher.widgets

data class WidgetModel(
    val widgetId: Int,
    var dimensionsInLine: Int? = null
)
