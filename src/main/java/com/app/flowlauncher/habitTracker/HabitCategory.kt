package com.app.flowlauncher.habitTracker

/**
 * icon is a drawable resource; the tints are colour strings parsed where they are shown.
 */
data class HabitCategory(
    val id: Int,
    val name: String,
    val icon: Int,
    val bgTint: String,
    val iconTint: String
)
