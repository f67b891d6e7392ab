/*
 * Caches the five views of a contact picker row, each looked up by id once per holder so binding
 * never searches the layout. imgEmployee and imgEmployeeLbl share the avatar slot, and the adapter
 * shows one of them at a time.
 */
package com.torvevex.devcomm.view.adapter

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R

class ContactPickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvEmployeeName: AppCompatTextView = itemView.findViewById(R.id.tvEmployeeName)
    val tvEmployeeDesignation: AppCompatTextView = itemView.findViewById(R.id.tvEmployeeDesignation)
    val imgEmployee: AppCompatImageView = itemView.findViewById(R.id.imgEmployee)
    val imgContactCB: AppCompatImageView = itemView.findViewById(R.id.imgContactCB)
    val imgEmployeeLbl: AppCompatTextView = itemView.findViewById(R.id.imgEmployeeLbl)
}
