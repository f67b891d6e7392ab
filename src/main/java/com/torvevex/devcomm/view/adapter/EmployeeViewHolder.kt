/*
 * Caches the views of one employee row, looking each one up once by id so that binding code can
 * set them directly without repeated findViewById calls.
 */
package com.torvevex.devcomm.view.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R

class EmployeeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvEmployeeName: AppCompatTextView = itemView.findViewById(R.id.tvEmployeeName)
    val tvEmployeeDesignation: AppCompatTextView = itemView.findViewById(R.id.tvEmployeeDesignation)
    val imgEmployee: AppCompatImageView = itemView.findViewById(R.id.imgEmployee)
    val imgStarred: AppCompatImageView = itemView.findViewById(R.id.imgStarred)
    val imgEmployeeLbl: AppCompatTextView = itemView.findViewById(R.id.imgEmployeeLbl)
    val empStrip: View = itemView.findViewById(R.id.empStrip)
    val imgCovidZone: AppCompatImageView = itemView.findViewById(R.id.imgCovidZone)
}
