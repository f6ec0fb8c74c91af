package com.app.flowlauncher.homeScreen

// SKELETON
enum class HomeEventWellBeingWidgetTypes(val widgetName: String, val layoutId: Int, val settingsBgImg: Int) {
    ;
}
