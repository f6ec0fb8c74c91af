/*
 * Lists icon shape choices, each with a label and two preview images loaded by Glide, and shows
 * the selection group on the row whose index equals iconShapeSelected. A tap stores its position
 * in iconShapeSelected and reports it through clickListener. Redrawing the other rows after the
 * callback is left to the caller.
 */
package com.app.flowlauncher.Customization

import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.Utils.Utils
import com.app.flowlauncher.databinding.SelectIconShapeLayoutBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class IconShapeAdapter(
    var iconsShapesList : List<IconShapeModel>,
    var iconShapeSelected: Int = 0,
    val clickListener: (Int) -> Unit
) : RecyclerView.Adapter<IconShapeAdapter.ViewHolder>() {

    inner class ViewHolder(val binding : SelectIconShapeLayoutBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(position: Int) = with(binding) {


                // Selection is matched by position, so with the default value of 0 only the first
                // row shows the group; visibility is set in both branches because rows are
                // recycled.
                if (iconShapeSelected == position)
                    binding.selectableGroup.visibility = VISIBLE
                else
                    binding.selectableGroup.visibility = GONE


            binding.greyOutline.visibility = VISIBLE

            root.setOnClickListener {
                iconShapeSelected = position
                clickListener.invoke(position)
            }

            binding.iconTypeTv.setText(iconsShapesList[position].shapeType)
            Glide.with(binding.root.context)
                .load(iconsShapesList[position].image1)
                .into(binding.iv1)

            // The second preview is forced to 40 dp square, converted to pixels for the current
            // display, while the first is loaded with no explicit size.
            Glide.with(binding.root.context)
                .load(iconsShapesList[position].image2)
                .apply(
                    RequestOptions().override(
                        Utils.dpToPx(40.0f, binding.root.context),
                        Utils.dpToPx(40.0f, binding.root.context)
                    )
                )
                .into(binding.iv2)


        }

    }


    override fun getItemCount(): Int {

        return iconsShapesList.size

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bind(position)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val binding = SelectIconShapeLayoutBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,false)

        return ViewHolder(binding)
    }


}
