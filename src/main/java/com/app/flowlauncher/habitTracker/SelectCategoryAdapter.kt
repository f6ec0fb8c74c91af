/*
 * Lists habit categories as coloured cards, one view type per row. Each card's background, icon
 * tint and name colour come from the category's colour strings. A tap passes the category id to
 * onClick.
 */
package com.app.flowlauncher.habitTracker

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.databinding.HabitCategoryRecyclerLayoutBinding

class SelectCategoryAdapter(val categoryList: List<HabitCategory>, private val onClick: (categoryId: Int) -> Unit) : RecyclerView.Adapter<SelectCategoryAdapter.CategoryViewHolder>() {

    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val binding = HabitCategoryRecyclerLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryViewHolder(binding)
    }

    inner class CategoryViewHolder(private val binding: HabitCategoryRecyclerLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            // Positions index categoryList directly, with no header offset.
            val habitCategory = categoryList[position]
            binding.apply {

                // bgTint must be a string that Color.parseColor accepts, or binding throws.
                layout.setCardBackgroundColor(Color.parseColor(habitCategory.bgTint))
                name.text = habitCategory.name
                val iconDrawable = ContextCompat.getDrawable(root.context, habitCategory.icon)
                val iconTint = Color.parseColor(habitCategory.iconTint)
                // Use DrawableCompat to set the tint
                iconDrawable?.let {
                    DrawableCompat.setTint(it, iconTint)
                    // Set the image source to the ImageView
                    icon.setImageDrawable(it)
                }

                root.setOnClickListener {
                    // The callback gets the category id, not the row position.
                    onClick(habitCategory.id)
                }
                // The name reuses the icon tint so the text matches the icon colour.
                name.setTextColor(Color.parseColor(habitCategory.iconTint))
            }
        }
    }
}
