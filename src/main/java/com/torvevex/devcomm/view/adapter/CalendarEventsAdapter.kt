/*
 * Lists calendar events with a coloured strip, a title with HTML stripped, and a description that
 * depends on the event type. Album events find their album through a numeric id in extras, in a
 * map read once in init and not reloaded by refresh. Tapping a row opens the album link or the
 * related employee's profile.
 */
package com.torvevex.devcomm.view.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Album
import com.torvevex.devcomm.data.database.entity.DevTrackerEvent
import com.torvevex.devcomm.utils.IntentManager
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.view.activity.ProfileActivity
import com.torvevex.devcomm.view.fragment.CalendarEventFilters
import org.jsoup.Jsoup

class CalendarEventsAdapter(val context: Context) :
    RecyclerView.Adapter<CalendarEventViewHolder>() {

    private val items = mutableListOf<DevTrackerEvent>()
    private val albumMap: Map<Long, Album>

    init {
        val albumRepository = RepositoryFactory.getAlbumRepository(context)
        albumMap = albumRepository.getAlbumMap()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CalendarEventViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_calendar_events, parent, false)
        return CalendarEventViewHolder(view)
    }

    override fun getItemCount() = items.size

    /**
     * Copies the given events into the adapter's own list and rebinds every row.
     */
    fun refresh(list: List<DevTrackerEvent>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CalendarEventViewHolder, position: Int) {
        // The event's backgroundColor must be a string that Color.parseColor accepts, and the
        // strip's background must be a GradientDrawable, or binding throws.
        val calendarEvent = items[position]
        (holder.viewStrip.background as GradientDrawable).setColor(Color.parseColor(calendarEvent.backgroundColor))

        // Jsoup drops HTML tags from the title; a null title becomes empty text.
        holder.tvEventSummary.text = Jsoup.parse(calendarEvent.title.orEmpty()).text()
        if (calendarEvent.event == CalendarEventFilters.Albums.name.lowercase()) {
            holder.tvEventDesc.visibility = View.VISIBLE
            // Album events must have non-null extras or this throws. Digits too long for a Long
            // make toLongOrNull return null, which falls back to the plain text.
            if (TextUtils.isDigitsOnly(calendarEvent.extras!!)) {
                val album = albumMap[calendarEvent.extras?.toLongOrNull()]
                if (album == null) {
                    holder.tvEventDesc.text = "Rediscover this day"
                } else {
                    val yearDifference = CalendarUtils.getYearDifference(album.startTimeMillis)
                    holder.tvEventDesc.text = "Rediscover this day | $yearDifference"
                }
            } else {
                holder.tvEventDesc.text = "Rediscover this day"
            }
        } else if (calendarEvent.event == CalendarEventFilters.GoogleEvents.name.lowercase()) {
            if (!calendarEvent.extras.isNullOrBlank()) {
                holder.tvEventDesc.visibility = View.VISIBLE
                holder.tvEventDesc.text = calendarEvent.extras
            } else {
                holder.tvEventDesc.visibility = View.GONE
            }
        } else {
            // Every branch sets visibility, because a recycled holder keeps the previous row's
            // state.
            holder.tvEventDesc.visibility = View.GONE
        }

        holder.itemView.setOnClickListener {
            // This check ignores case, while binding matches only the lowercase name. Album events
            // never open a profile, even when no album matches.
            if (CalendarEventFilters.Albums.name.equals(calendarEvent.event, ignoreCase = true)) {
                val album = albumMap[calendarEvent.extras?.toLongOrNull()]
                if (album != null) {
                    IntentManager(context).startWebIntent(album.albumLink)
                }
            } else if (calendarEvent.employeeId > 0) {
                // The adapter's context must be an Activity, or this cast throws.
                ProfileActivity.startActivity(context as Activity, calendarEvent.employeeId)
            }
        }

    }
}
