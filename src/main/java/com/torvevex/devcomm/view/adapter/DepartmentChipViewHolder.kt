/*
 * Holds the one Chip of a department row, looked up by id once when the holder is created.
 */
package com.torvevex.devcomm.view.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.google.android.material.chip.Chip

class DepartmentChipViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val chipName: Chip = itemView.findViewById(R.id.chipContact)
}
