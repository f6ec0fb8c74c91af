/*
 * Shows one cell per day for the last 30 days, newest first, each with its weekday, its day of
 * month and a circle filled with a theme color when that date string is in completedDates. The
 * dates are built once, from the clock, when the adapter is created, so the list does not move on
 * to a new day until a new adapter is made. Tapping a cell hands its date and view to
 * toggleDateCompletion. The adapter never changes completedDates itself, so a cell shows a toggle
 * only after the caller rebinds it with dates that reflect the change.
 */
package com.app.flowlauncher.habitTracker

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.R
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.databinding.HabitsDateRecyclerItemBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Entries in completedDates must use the same yyyy-MM-dd form, because a match is exact string
 * equality.
 */
class HabitDateRecyclerAdapter(
    private val completedDates: List<String>,
    private val habitTheme: HabitThemes?,
    private val toggleDateCompletion: (String, View) -> Unit
) : RecyclerView.Adapter<HabitDateRecyclerAdapter.HabitDateViewHolder>() {

    private val last30Days: List<String> = generateLast30Days() // Generate dates once

    // Generate the last 30 days as a list of date strings
    private fun generateLast30Days(): List<String> {
        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val dates = mutableListOf<String>()
        // Index 0 is today and each step subtracts one day, so index 29 is 29 days earlier;
        // Calendar.add carries across month and year borders.
        for (i in 0 until 30) {
            dates.add(dateFormat.format(calendar.time))
            calendar.add(Calendar.DATE, -1)
        }
        return dates
    }

    inner class HabitDateViewHolder(private val binding: HabitsDateRecyclerItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int) {
            val date = last30Days[position]
            // Characters 8 and 9 of "yyyy-MM-dd" are the two-digit day, so a leading zero is kept,
            // as in "07".
            val dayOfMonth = date.substring(8, 10) // Get the day
            val calendar = Calendar.getInstance().apply {
                // The stored string is parsed back only to get its weekday; if parse returns null,
                // the current time is used.
                time = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date) ?: Date()
            }
            val dayOfWeek = SimpleDateFormat("EEE", Locale.getDefault()).format(calendar.time)

            // Set the day text
            binding.weekdayText.text = dayOfWeek
            binding.weekdayText.setTextColor(Color.parseColor(habitTheme?.weekDayColor))

            // Set the date text
            binding.dateTv.text = dayOfMonth
            binding.dateTv.setTextColor(Color.parseColor(habitTheme?.dateColor))

            // The drawable is cast to GradientDrawable, so habit_date_circle must be a shape
            // drawable or the cast throws.
            val shape = (ContextCompat.getDrawable(binding.root.context, R.drawable.habit_date_circle)  as GradientDrawable).apply {

                var backgroundColor = Color.parseColor("#000000") // Black when not completed
                val isCompleted = completedDates.contains(date)
                val strokeColor = Color.parseColor(habitTheme?.dateStrokeColor)
                // The fill changes only for completed dates, but the stroke color is applied to
                // every cell.
                if (isCompleted) backgroundColor = Color.parseColor(habitTheme?.dateFilledBgColor)

                // Set background based on whether the date is completed
                setColor(backgroundColor)

                // Add a border
                setStroke(Utils.dpToPx(1f, binding.root.context), strokeColor)
            }


            binding.circleIv.setImageDrawable(shape)


            // Handle click to toggle completion
            binding.root.setOnClickListener {
                // The listener captures the date of this bind, so a recycled holder reports the
                // date for its current position.
                toggleDateCompletion(date, it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HabitDateViewHolder {
        val binding = HabitsDateRecyclerItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return HabitDateViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HabitDateViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int {
        return last30Days.size
    }
}
