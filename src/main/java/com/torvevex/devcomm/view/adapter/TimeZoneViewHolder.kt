/*
 * Holds the five text views of a time zone row, looked up once when the holder is created so
 * binding can set their text without repeated lookups.
 */
package com.torvevex.devcomm.view.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R

class TimeZoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleTxt = itemView.findViewById<AppCompatTextView>(R.id.timezoneTitle)
    val subtitleTxt = itemView.findViewById<AppCompatTextView>(R.id.timezoneSubtitle)
    val locationInfoTxt = itemView.findViewById<AppCompatTextView>(R.id.timezoneLocation)
    val timezoneTimeTxt = itemView.findViewById<AppCompatTextView>(R.id.timezoneTime)
    val imgTimezoneLbl = itemView.findViewById<AppCompatTextView>(R.id.imgTimezoneLbl)
}
