/*
 * The caller supplies the provider list and a click callback. The adapter only displays each
 * provider and reports the tapped position, leaving the choice of what to do with it to the
 * caller.
 */
package com.app.flowlauncher.widgets

import android.appwidget.AppWidgetProviderInfo
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.flowlauncher.databinding.WidgetDetailsItemBinding

/**
 * One app's widget providers: each one's preview (or icon) and label; a tap picks it.
 */
class WidgetDetailsAdapter(
    private val providers: List<AppWidgetProviderInfo>,
    private val onClick: (position: Int) -> Unit
) : RecyclerView.Adapter<WidgetDetailsAdapter.ViewHolder>() {

    class ViewHolder(val binding: WidgetDetailsItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = providers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        WidgetDetailsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val context = holder.itemView.context
        val provider = providers[position]
        val density = context.resources.displayMetrics.densityDpi
        // A provider may have no preview image, so a null preview falls back to the provider's
        // icon. Both are loaded at the screen's density.
        holder.binding.widgetPreview.setImageDrawable(
            provider.loadPreviewImage(context, density) ?: provider.loadIcon(context, density)
        )
        holder.binding.widgetLabel.text = provider.loadLabel(context.packageManager)
        // Reports the position captured at bind time, which indexes the same providers list the
        // caller passed in.
        holder.binding.root.setOnClickListener { onClick(position) }
    }
}
