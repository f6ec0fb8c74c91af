/*
 * Shows the installed icon packs as checkbox rows in one RecyclerView, followed by a single
 * trailing row that offers a download. The row type depends on position: indices inside
 * iconPackList bind an IconPackViewHolder, and the one index past the end binds
 * DownloadIconPackVH. The caller owns the selection through selectedPackPackageName, which is only
 * read during binding, so changing it needs a rebind to show. Taps go back through onClick with
 * the pack's package name, or through onDownloadClick.
 */
package com.app.flowlauncher.Customization

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.R
import com.app.flowlauncher.databinding.DownloadIconPackLayoutBinding
import com.app.flowlauncher.databinding.IconPackRecyclerLayoutItemBinding

class IconPackAdapter(
    var iconPackList: List<IconPackModel>,
    var selectedPackPackageName: String,
    val onClick: (String) -> Unit,
    val onDownloadClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    // One extra row at the end for the download entry
    override fun getItemCount(): Int {
        return iconPackList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With three packs, positions 0 to 2 are packs and position 3, equal to the list size, is
        // the download row; an empty list gives only the download row.
        return if (position < iconPackList.size) {
            VIEW_TYPE_ICON_PACK
        } else {
            VIEW_TYPE_DOWNLOAD
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is IconPackViewHolder) {

            // The holder type comes from getItemViewType for this same position, so this index is
            // always below the list size.
            holder.bind(iconPackList[position])

        } else if (holder is DownloadIconPackVH) {

            holder.bind()

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return when (viewType) {
            VIEW_TYPE_ICON_PACK -> {

                val binding = IconPackRecyclerLayoutItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )

                IconPackViewHolder(binding)
            }

            VIEW_TYPE_DOWNLOAD -> {
                val binding = DownloadIconPackLayoutBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                DownloadIconPackVH(binding)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }

    }


    inner class IconPackViewHolder(val binding: IconPackRecyclerLayoutItemBinding) :
        RecyclerView.ViewHolder(binding.root) {


        fun bind(iconPackModel: IconPackModel) = with(binding) {

            // The listener is set again on every bind, so a recycled row reports the package of
            // the item it now shows.
            root.setOnClickListener {

                onClick.invoke(iconPackModel.packageName)

            }

            iconPackName.text = iconPackModel.name

            iconPackIcon.setImageDrawable(iconPackModel.icon)

            // A row is checked only when its package name exactly equals the stored selection
            // string; that comparison is the only link between the list and the selection.
            val drawable = if (selectedPackPackageName == iconPackModel.packageName) {
                R.drawable.ic_check_box_selected
            } else {
                R.drawable.ic_checkbox_unchecked
            }

            binding.checkboxIcon.setImageDrawable(
                ContextCompat.getDrawable(binding.root.context, drawable)
            )
        }
    }


    inner class DownloadIconPackVH(val binding: DownloadIconPackLayoutBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() = with(binding) {

            root.setOnClickListener {

                onDownloadClick.invoke()

            }

        }
    }

    companion object {

        private const val VIEW_TYPE_ICON_PACK = 0
        private const val VIEW_TYPE_DOWNLOAD = 1

    }

}
