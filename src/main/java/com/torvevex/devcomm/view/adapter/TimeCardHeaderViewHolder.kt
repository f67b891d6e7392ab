/*
 * Holds the two text views of a time-card section header, looked up once at creation, which
 * TimeCardAdapter fills with the date and total hours.
 */
package com.torvevex.devcomm.view.adapter

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.torvevex.devcomm.R

import org.zakariya.stickyheaders.SectioningAdapter

class TimeCardHeaderViewHolder(itemView: View): SectioningAdapter.HeaderViewHolder(itemView) {

    val title: AppCompatTextView = itemView.findViewById(R.id.tvTitle)
    val totolHours: AppCompatTextView = itemView.findViewById(R.id.tvTotalHours)

}
