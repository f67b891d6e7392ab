/*
 * Keeps the chip of an inflated expertise row so an adapter can fill it without looking it up
 * again.
 */
package com.torvevex.devcomm.view.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.google.android.material.chip.Chip

class ExpertiseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
	val chipExpertise = itemView.findViewById<Chip>(R.id.chipExpertise)
}
