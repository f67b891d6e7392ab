/*
 * Holds the single Chip of an attendance filter row, found by its chipContact id, for
 * AttendanceFilterChipAdapter to bind.
 */
package com.torvevex.devcomm.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.google.android.material.chip.Chip

class AttendanceFilterChipViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    val chipName = itemView.findViewById<Chip>(R.id.chipContact)
}
