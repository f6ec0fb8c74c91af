/*
 * Shows a list of habits with a header row at position 0 and an add-habit button row at the end,
 * so the item count is always two more than the number of habits. getItemViewType maps each
 * position to one of three view types, onCreateViewHolder inflates the matching binding, and
 * onBindViewHolder picks the bind call by holder class. Every inner holder reads the shared habits
 * list, which addHabit replaces as a whole. Habit cards look up their theme and category in
 * HabitManager by id, paint a gradient background, and host a nested date adapter whose taps are
 * passed on to toggleDateCompletion together with the habit id.
 */
package com.app.flowlauncher.habitTracker

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.databinding.AddHabitBtnLayoutBinding
import com.app.flowlauncher.databinding.HabitCardLayoutBinding
import com.app.flowlauncher.databinding.HabitRecyclerDateTagLayoutBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * toggleDateCompletion gets the habit id, the tapped date string and the tapped view;
 * addHabitClick fires from the bottom button; habitCardClicked gets the id of the card whose root
 * was tapped.
 */
class HabitsRecyclerAdapter(val toggleDateCompletion: (habitId: Long, date: String, view: View) -> Unit, private val addHabitClick: () -> Unit, private val habitCardClicked: (habitId: Long) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter positions 1..habits.size map to indices 0..habits.size-1 of this list.
     */
    private var habits = mutableListOf<Habit>()

    // Replaces the displayed habits with a copy of the given list
    fun addHabit(updatedHabitList: List<Habit>) {
        habits = updatedHabitList.toMutableList()
        // The whole list is redrawn because the header's visibility also depends on the list size,
        // not only the card rows.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Add 1 for the top view and 1 for the bottom view
        return habits.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 habits the count is 5: position 0 is the header, positions 1 to 3 are cards and
        // position 4 is the add button. With no habits the range 1..0 is empty, so position 1
        // falls to the add button.
        return when (position) {
            0 -> CALENDAR_VIEW_TYPE
            in 1..habits.size -> HABIT_CARDS_TYPE
            else -> ADD_HABIT_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only habit cards need the position, because the header and the button show no per-row
        // data.
        when (holder) {
            is HabitViewHolder -> holder.bind(position)
            is BottomViewHolder -> holder.bind()
            is DateTagViewHolder -> holder.bind()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            CALENDAR_VIEW_TYPE -> {
                val binding = HabitRecyclerDateTagLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                DateTagViewHolder(binding)
            }
            HABIT_CARDS_TYPE -> {
                val binding = HabitCardLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                HabitViewHolder(binding)
            }
            ADD_HABIT_TYPE -> {
                val binding = AddHabitBtnLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                BottomViewHolder(binding)
            }
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    inner class DateTagViewHolder(private val binding: HabitRecyclerDateTagLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
        private fun getCurrentDate(): String {
            val calendar = Calendar.getInstance()
            val date = calendar.time

            // The pattern gives the day number, full month name and full weekday in the device
            // locale, for example "07 June, Friday" in English.
            val dateFormat = SimpleDateFormat("dd MMMM, EEEE", Locale.getDefault())
            return dateFormat.format(date)
        }

        fun bind() {
            // The empty message and the date tag are never shown together: with zero habits the
            // message appears and the date is hidden.
            binding.noHabitsFound.visibility = if (habits.size > 0) View.GONE else View.VISIBLE
            binding.dateTag.visibility = if (habits.size > 0) View.VISIBLE else View.GONE
            binding.dateTag.text = getCurrentDate()
        }
    }

    inner class BottomViewHolder(private val binding: AddHabitBtnLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            // The listener is set again on every bind and replaces the one set before.
            binding.imageView.setOnClickListener {
                addHabitClick()
            }
        }
    }

    inner class HabitViewHolder(private val binding: HabitCardLayoutBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Builds a three-stop linear gradient running from top-right to bottom-left from the
         * theme's colour strings. Color.parseColor throws IllegalArgumentException for a string it
         * cannot parse.
         */
        private fun createGradientDrawable(habitTheme: HabitThemes): GradientDrawable {
            val gradientDrawable = GradientDrawable()

            gradientDrawable.shape = GradientDrawable.RECTANGLE
            gradientDrawable.colors = intArrayOf(
                Color.parseColor(habitTheme.gradientStartColor),   // Start color
                Color.parseColor(habitTheme.gradientCenterColor),   // Center color
                Color.parseColor(habitTheme.gradientEndColor)    // End color
            )


            // Set the gradient type to linear
            gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT

            // Set the orientation of the gradient
            gradientDrawable.orientation = GradientDrawable.Orientation.TR_BL

            return gradientDrawable
        }

        fun bind(position: Int) {
            // Adjust position to get the actual habit index in the list
            val habit = habits[position - 1]
            // Either lookup yields null when no entry matches the stored id.
            val habitTheme = HabitManager.getThemes().find { it.id == habit.themeId }
            val habitCategory = HabitManager.getHabitCategories().find { it.id == habit.habitCategoryId }

            binding.apply {
                habitName.text = habit.name
                habitName.setTextColor(Color.parseColor(habitTheme?.habitTitleColor))
                habitStatus.setTextColor(Color.parseColor(habitTheme?.habitRepeatStatusColor))


                // A new nested adapter is made on each bind, so it reflects habit.completedDates
                // as of that bind. Its date taps are passed on with this habit's id added.
                val recyclerAdapter = HabitDateRecyclerAdapter(habit.completedDates, habitTheme) { date, view ->
                    toggleDateCompletion(habit.id, date, view)
                }

                datesRecyclerView.adapter = recyclerAdapter

                // When no theme matches, the background is set to null, which also clears any
                // background left from a recycled card.
                val backgroundDrawable = habitTheme?.let { createGradientDrawable(it) }
                // Set the gradient drawable as the background of parent
                parent.background = backgroundDrawable

                // The icon resource comes from the category. With no matching category the
                // drawable is null and the ImageView keeps what it showed before.
                val iconDrawable = habitCategory?.let { ContextCompat.getDrawable(root.context, it.icon) }
                val iconTint = Color.parseColor(habitTheme?.iconTint)
                // Use DrawableCompat to set the tint
                iconDrawable?.let {
                    DrawableCompat.setTint(it, iconTint)
                    // Set the image source to the ImageView
                    iconIv.setImageDrawable(it)
                }

                // A tap anywhere on the card reports the habit id, not the adapter position.
                root.setOnClickListener {
                    habitCardClicked(habit.id)
                }

                // Set the tint color using the color value
                iconBg.setColorFilter(Color.parseColor(habitTheme?.iconBgTint), PorterDuff.Mode.SRC_IN)

            }
        }
    }

    companion object {
        private const val CALENDAR_VIEW_TYPE = 0
        private const val HABIT_CARDS_TYPE = 1
        private const val ADD_HABIT_TYPE = 2
    }
}
