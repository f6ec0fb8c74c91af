/*
 * Holds one named color theme for a habit card, each color kept as a string, covering the
 * gradient, icons, title, repeat status and date cells.
 */
package com.app.flowlauncher.habitTracker

data class HabitThemes(
    val id: Int,
    val name: String,
    val gradientStartColor: String,
    val gradientCenterColor: String,
    val gradientEndColor: String,
    val iconTint: String,
    val iconBgTint: String,
    val habitTitleColor: String,
    val habitRepeatStatusColor: String,
    val dateColor:String,
    val weekDayColor:String,
    val dateFilledBgColor: String,
    val dateStrokeColor :String
)
