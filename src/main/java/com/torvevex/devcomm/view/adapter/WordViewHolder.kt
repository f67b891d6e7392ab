/*
 * Holds references to one word row's views, looked up once by id when the holder is created, so
 * binding code can fill in the word, date, meaning and clap count without repeated lookups.
 */
package com.torvevex.devcomm.view.adapter

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R

class WordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvWord = itemView.findViewById<AppCompatTextView>(R.id.tvWord)
    val tvWordDate = itemView.findViewById<AppCompatTextView>(R.id.tvWordDate)
    val tvWordMeaning = itemView.findViewById<AppCompatTextView>(R.id.tvWordMeaning)
    val tvClaps = itemView.findViewById<AppCompatTextView>(R.id.tvClaps)
    val lytClapCount = itemView.findViewById<LinearLayout>(R.id.lytClapCount)
}
