/*
 * Shows a list of strings as tappable badges and reports a tapped badge's position to onClick.
 * updateSelectedAppsList replaces the list and redraws every row; until it is first called the
 * list is null and no rows appear.
 */
package com.app.flowlauncher.favorites

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.app.flowlauncher.databinding.BadgeItemLayoutBinding

class SelectedAppsListAdapter(val onClick: (position: Int) -> Unit): RecyclerView.Adapter<SelectedAppsListAdapter.ViewHolder>() {
    private var selectedAppsList: List<String>? = null

    override fun getItemCount(): Int {
        // A null list, before the first update, counts as zero rows.
        return selectedAppsList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val badgeItemLayoutBinding = BadgeItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(badgeItemLayoutBinding)
    }

    fun updateSelectedAppsList(updatedList: List<String>) {
        selectedAppsList = updatedList
        notifyDataSetChanged()
    }

    inner class ViewHolder(val binding: BadgeItemLayoutBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(position: Int) {
            // Falls back to empty text when the list is null.
            binding.appName.text = selectedAppsList?.get(position) ?: ""
            binding.appName.setOnClickListener {
                // Reports the position captured at bind time; because each update rebinds all
                // rows, it matches the current list.
                onClick(position)
            }
        }
    }
}
