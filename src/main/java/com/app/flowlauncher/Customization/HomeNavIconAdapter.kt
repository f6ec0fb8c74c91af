/*
 * Lists navigation icon styles, one row per key of iconMap, each row showing a background, a label
 * and three sample icons. Each row finds its data by using its position as the key into both maps.
 * A missing key leaves the label empty and passes a null model to Glide. navIconSelected marks the
 * highlighted row. A click stores the new position and passes it to clickListener, and the
 * highlight moves only when the rows are bound again.
 */
package com.app.flowlauncher.Customization

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.databinding.HomeNavIconsLayoutBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * iconMap holds three image references per position, shown in iv1, iv2 and iv3. iconBgMap holds
 * the background image and the label text for each position.
 */
class HomeNavIconAdapter(
    val iconMap: Map<Int, Triple<Int, Int, Int>>,
    val iconBgMap: Map<Int, Pair<Int, String>>,
    var navIconSelected: Int = 0,
    val clickListener: (position: Int) -> Unit
) : RecyclerView.Adapter<HomeNavIconAdapter.ViewHolder>() {

    override fun getItemCount(): Int = iconMap.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ViewHolder = ViewHolder(
        HomeNavIconsLayoutBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
    )

    inner class ViewHolder(val binding: HomeNavIconsLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            if (navIconSelected == position) {
                binding.selectableGroup.visibility = View.VISIBLE
            } else {
                binding.selectableGroup.visibility = View.GONE
            }

            binding.greyOutline.visibility = View.VISIBLE

            // Row 0 gets one outline tint and every other row gets another.
            if (position == 0) {
                binding.greyOutline.setColorFilter(
                    Color.parseColor("#95363636"),
                    PorterDuff.Mode.SRC_IN
                )
            } else {
                binding.greyOutline.setColorFilter(
                    Color.parseColor("#d7d7d7"),
                    PorterDuff.Mode.SRC_IN
                )
            }

            binding.root.setOnClickListener {
                navIconSelected = position
                clickListener(position)
            }
            binding.iconTypeTv.setText(iconBgMap[position]?.second ?: "")
            Glide.with(binding.root.context).load(iconBgMap[position]?.first)
                .into(binding.bgIv)
            Glide.with(binding.root.context).load(iconMap[position]?.first)
                .into(binding.iv1)
            // The second and third icons are resized to 40dp squares, converted to pixels for the
            // current display. The first icon keeps Glide's default sizing.
            Glide.with(binding.root.context).load(iconMap[position]?.second)
                .apply(
                    RequestOptions().override(
                        Utils.dpToPx(40f, context = binding.root.context),
                        Utils.dpToPx(40f, context = binding.root.context)
                    )
                ).into(binding.iv2)
            Glide.with(binding.root.context).load(iconMap[position]?.third)
                .apply(
                    RequestOptions().override(
                        Utils.dpToPx(40f, context = binding.root.context),
                        Utils.dpToPx(40f, context = binding.root.context)
                    )
                ).into(binding.iv3)

        }
    }
}
