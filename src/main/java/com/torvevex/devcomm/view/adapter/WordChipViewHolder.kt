/*
 * Holds the chip looked up once per inflated row, so the adapter only sets its text and click
 * handler when binding.
 */
package com.torvevex.devcomm.view.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.google.android.material.chip.Chip

class WordChipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val chipWord: Chip = itemView.findViewById(R.id.chipWord)
}
