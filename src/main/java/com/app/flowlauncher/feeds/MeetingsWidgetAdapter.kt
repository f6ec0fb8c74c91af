/*
 * RecyclerView adapter that shows a fixed list of MeetingModel entries as cards. Each holder fills
 * its title, time and card colour from the list by position. A click passes the entry's eventId to
 * the onEventClick callback.
 */
package com.app.flowlauncher.feeds

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.app.flowlauncher.databinding.MeetingsItemLayoutBinding

class MeetingsWidgetAdapter(
    val meetingsList: List<MeetingModel>,
    val onEventClick: (eventId: String) -> Unit
): RecyclerView.Adapter<MeetingsWidgetAdapter.MeetingsWidgetViewHolder>() {

    /**
     * The holder is inner so it can read the adapter's meetingsList and onEventClick.
     */
    inner class MeetingsWidgetViewHolder(val binding: MeetingsItemLayoutBinding): ViewHolder(binding.root) {

        fun bind(position: Int) {

            binding.meetingName.text = meetingsList[position].title
            binding.meetingDate.text = meetingsList[position].time
            binding.card.setCardBackgroundColor(meetingsList[position].color)

            // The click listener uses the position captured at bind time. Clicks on entries whose
            // eventId is null or empty are ignored, and that check is what allows the !! on the
            // next call.
            binding.root.setOnClickListener {
                if (meetingsList[position].eventId?.isNotEmpty() == true) {
                    onEventClick.invoke(meetingsList[position].eventId!!)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return meetingsList.size
    }

    override fun onBindViewHolder(holder: MeetingsWidgetViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingsWidgetViewHolder {
        return MeetingsWidgetViewHolder(MeetingsItemLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

}
