/*
 * Holds the chip of one query row.
 */
package com.torvevex.devcomm.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.google.android.material.chip.Chip

class ChipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val chipQuery: Chip = itemView.findViewById(R.id.chipQuery)
}
