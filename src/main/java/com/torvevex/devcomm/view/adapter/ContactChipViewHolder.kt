/*
 * Holds the single Chip of a contact chip row, looked up once when the holder is created.
 */
package com.torvevex.devcomm.view.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.google.android.material.chip.Chip

class ContactChipViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    val chipName: Chip = itemView.findViewById(R.id.chipContact)

}
