package com.app.flowlauncher.homeScreen

import com.app.flowlauncher.R

/**
 * Styles of the home page's next-meeting widget; each layout holds a text_view in a root_layout.
 */
enum class HomeEventWellBeingWidgetTypes(val widgetName: String, val layoutId: Int, val settingsBgImg: Int) {
    /**
     * HomeFragment matches the saved name against these constant names and falls back to the first
     * one.
     */
    MINIMAL("Minimal", R.layout.home_widget_minimal, R.drawable.widget_bg_minimal),
    CARD("Card", R.layout.home_widget_card, R.drawable.widget_bg_card);
}
