/*
 * Holds the views of one year section row: the title text, and the nested MaterialRecyclerView
 * that AlbumAdapter fills with that section's album cards.
 */
package com.torvevex.devcomm.view.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
import org.zakariya.stickyheaders.SectioningAdapter

class AlbumViewHolder(itemView: View): SectioningAdapter.ItemViewHolder(itemView) {

    val rootView = itemView
    val tvTitle = itemView.findViewById<AppCompatTextView>(R.id.tvTitle)
    val rvAlbums = itemView.findViewById<MaterialRecyclerView>(R.id.rvAlbums)
}
