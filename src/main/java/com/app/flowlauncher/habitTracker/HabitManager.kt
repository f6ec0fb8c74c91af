/*
 * Holds the fixed lists of habit color themes and habit categories in a singleton, built once when
 * the object is first used. The getters return these same list instances every time. In both
 * lists, each entry's first argument matches its position in the list.
 */
package com.app.flowlauncher.habitTracker

import com.app.flowlauncher.R

object HabitManager {

    /**
     * Four themes, each made of a numeric id, a display name and eleven #RRGGBB strings; these
     * must parse with Color.parseColor, as the date adapter does with several of them.
     */
    private val habitThemes: List<HabitThemes> = listOf(
        HabitThemes(0, "Royal Purple", "#491F4D", "#37173A", "#1a0b1c", "#370D3D", "#BF6FD6", "#FCEFFF", "#CBC7D1", "#F2CEFC", "#CBC7D1", "#7A2D83", "#974C9F"),
        HabitThemes(1, "Red Velvet", "#3B1D11", "#311719", "#140913", "#3B1d0f", "#E39676", "#FFF3EF", "#D1CBC7", "#FCDBCE", "#CBC7D1", "#83372D", "#9F654C"),
        HabitThemes(2, "Emerland Green", "#2F322A","#202B1D", "#0d180b","#153B0F", "#9ACC90", "#F4FFEF", "#CBD1C7", "#D7FCCE", "#C7D1C7", "#526823", "#8E9F4C"),
        HabitThemes(3, "Sapphire Blue", "#233253", "#19243c", "#101725","#0F263b", "#93b2f9", "#F4FFEF", "#C7CCD1", "#CEDBFC", "#C7C7D1", "#233E68", "#4C729F")
    )

    /**
     * Ten categories, each with an id, a label, a drawable resource and two color strings; several
     * categories reuse the same color pair.
     */
    private val habitCategories: List<HabitCategory> = listOf(
        HabitCategory(0,"Sports", R.drawable.running, "#272115", "#F4D59E"),
        HabitCategory(1,"Health", R.drawable.heartbeat, "#182617", "#9DFA92"),
        HabitCategory(2,"Work", R.drawable.work, "#201526", "#C2A0ED"),
        HabitCategory(3,"Food", R.drawable.spoon, "#152026", "#9CD1E1"),
        HabitCategory(4,"Finance", R.drawable.money, "#261717", "#FA9292"),
        HabitCategory(5,"Yoga", R.drawable.yoga, "#272115", "#F4D59E"),
        HabitCategory(6,"Social", R.drawable.people, "#152026", "#9CD1E1"),
        HabitCategory(7,"Fun", R.drawable.music, "#182617", "#9DFA92"),
        HabitCategory(8,"Outdoor", R.drawable.mountain, "#201526", "#C2A0ED"),
        HabitCategory(9,"Other", R.drawable.apps_icon, "#272115", "#F4D59E")
        )

    /**
     * Returns the stored list itself rather than a copy; the List type only exposes it read-only.
     */
    fun getHabitCategories(): List<HabitCategory> = habitCategories

    fun getThemes(): List<HabitThemes> = habitThemes

}
