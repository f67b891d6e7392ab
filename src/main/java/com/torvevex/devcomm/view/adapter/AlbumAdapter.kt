/*
 * Shows albums as a vertical list of year sections, each with a title and a horizontal strip of
 * album cards. refreshCards groups the given albums by formatted year in a TreeMap and rebuilds
 * the section list newest year first, then rebinds everything. onBindViewHolder gives each section
 * row its own AlbumItemAdapter over that section's albums.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.entity.Album
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import java.util.Date
import java.util.TreeMap

class AlbumAdapter(val context: Context) : RecyclerView.Adapter<AlbumViewHolder>() {

    private val items = ArrayList<AlbumItemSection>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        return AlbumViewHolder(
            LayoutInflater.from(context).inflate(R.layout.adapter_album_header,
                parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        val section = items.get(position)
        holder.tvTitle.text = section.header
        // A new layout manager and adapter are set on every bind, so a recycled row never keeps
        // the previous section's albums.
        holder.rvAlbums.layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false)
        val albumItemAdapter = AlbumItemAdapter(context, section.itemList)
        holder.rvAlbums.adapter = albumItemAdapter
    }

    fun refreshCards(result: List<Album>) {
        items.clear()
        // Albums grouped by year of their start time
        val sortedMap = TreeMap<String, MutableList<Album>>()
        for (item in result) {
            // TreeMap orders these keys as strings, so reversing them gives newest year first only
            // while every formatted key has the same length.
            val date = CalendarUtils.format(Date(item.startTimeMillis), CalendarUtils.yyyyFormat)
            if (sortedMap[date] == null) {
                sortedMap[date] = mutableListOf()
            }
            sortedMap[date]?.add(item)
        }
        // Newest year first, albums within a year newest first
        for (albumMap in sortedMap.entries.reversed()) {
            val newItem = AlbumItemSection()
            newItem.header = albumMap.key
            // Albums are grouped by startTimeMillis but ordered inside a section by startTime.
            newItem.itemList = albumMap.value.sortedByDescending { it.startTime }
            if (albumMap.value.isNotEmpty()) {
                items.add(newItem)
            }
        }
        // Sections can be added, dropped or reordered, so the whole list is rebound.
        notifyDataSetChanged()
    }
}
