/*
 * Holds the summary text, description text and colour strip of one calendar event row for
 * CalendarEventsAdapter to fill.
 */
package com.torvevex.devcomm.view.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R

class CalendarEventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val tvEventSummary: AppCompatTextView = itemView.findViewById(R.id.tvEventSummary)
    val tvEventDesc: AppCompatTextView = itemView.findViewById(R.id.tvEventDesc)
    val viewStrip: AppCompatImageView = itemView.findViewById(R.id.viewStrip)
}
