/*
 * Lists calendar and well-being widget styles as previews, one row per entry in widgetTypes, and
 * reports the chosen entry's name through clickListener. selectedWidgetPos marks which row shows
 * its selection group. A click updates it and calls the listener, but the highlight moves only
 * once the rows are bound again. Each bind inflates the entry's own layout into the row, fills it
 * with sample text and loads the entry's settings background image with no caching.
 */
package com.app.flowlauncher.Customization

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.R
import com.app.flowlauncher.TextViewMedium
import com.app.flowlauncher.databinding.HomeCalRecyclerLayoutBinding
import com.app.flowlauncher.homeScreen.HomeEventWellBeingWidgetTypes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

class HomeCalWellBeingWidgetAdapter(
    val widgetTypes: List<HomeEventWellBeingWidgetTypes>,
    var selectedWidgetPos: Int = 0,
    val clickListener: (name: String) -> Unit
) : RecyclerView.Adapter<HomeCalWellBeingWidgetAdapter.ViewHolder>() {

    override fun getItemCount(): Int = widgetTypes.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ViewHolder = ViewHolder(
        HomeCalRecyclerLayoutBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
    )

    inner class ViewHolder(val binding: HomeCalRecyclerLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {

        // Disk and memory caching are both turned off, so every bind loads the image again from
        // its source.
        private fun loadImage(image: Any?, imageView: ImageView) {
            imageView.visibility = View.VISIBLE
            Glide.with(binding.root.context)
                .load(image)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView)
        }

        fun bind(position: Int) {
            val data = widgetTypes[position]
            if (selectedWidgetPos == position) {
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
                selectedWidgetPos = position
                clickListener(data.name)
            }

            binding.iconTypeTv.text = data.widgetName

            // The entry's layout is inflated fresh on each bind with no parent, then replaces
            // whatever a recycled row held before.
            val layoutInflater =
                binding.root.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?

            val widgetView = layoutInflater?.inflate(data.layoutId, null)

            // Removing the old views first keeps a recycled row from stacking several previews.
            binding.widgetLayout.root.removeAllViews()
            binding.widgetLayout.root.addView(widgetView)


            // Every layoutId must contain views with the ids text_view and root_layout, or the !!
            // throws. Both views are forced visible so the preview always shows its sample text.
            val textView = widgetView?.findViewById<TextViewMedium>(R.id.text_view)!!
            val rootLayout = widgetView.findViewById<View>(R.id.root_layout)
            rootLayout.visibility = View.VISIBLE
            textView.visibility = View.VISIBLE
            textView.text = "Next meeting in 30 mins"

            loadImage(data.settingsBgImg, binding.bgIv)
        }
    }
}
