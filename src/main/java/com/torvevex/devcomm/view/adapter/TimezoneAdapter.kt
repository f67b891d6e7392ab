/*
 * Shows time zone entries in a RecyclerView, each row with its current local time and a colored
 * letter badge, and filters them by text. Two lists are kept: `items` is what is displayed and is
 * the constructor's list, changed in place, while `mTimezoneModelList` is a full copy that
 * filtering always searches. `refresh` replaces both lists. `performFiltering` builds a subset
 * from the copy, and `publishResults` swaps that subset into `items`.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.model.TimeZoneModel
import com.torvevex.devcomm.utils.calendar.CalendarUtils

import java.util.ArrayList
import java.util.Date
import java.util.TimeZone

class TimezoneAdapter(val context: Context,
                      @get:JvmName("getItemList") val items: MutableList<TimeZoneModel>) : RecyclerView.Adapter<TimeZoneViewHolder>(), Filterable {

    /**
     * Colors are picked by row position and wrap around; with five colors, position 7 uses index
     * 2.
     */
    private val rainbowColors = context.resources.getIntArray(R.array.rainbow_colors)
    /**
     * This copy is taken once at construction, so narrowing the filter never loses rows that a
     * wider query needs later.
     */
    val mTimezoneModelList: MutableList<TimeZoneModel> = ArrayList<TimeZoneModel>(items)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeZoneViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.adapter_timezone, parent, false)

        return TimeZoneViewHolder(view)
    }

    /**
     * The count follows the filtered list, not the full copy.
     */
    override fun getItemCount(): Int = items.size

    fun getItems(): MutableList<TimeZoneModel> = items

    override fun onBindViewHolder(holder: TimeZoneViewHolder, position: Int) {
        val model = items[position]
        holder.titleTxt.text = model.displayName
        holder.subtitleTxt.text = model.format
        holder.locationInfoTxt.text = model.timeZone
        holder.timezoneTimeTxt.text = getTime(model.timeZone)
        // The display name must be non-empty, because the badge takes its first character.
        holder.imgTimezoneLbl.text = model.displayName.substring(0, 1)
        val color: Int = rainbowColors[position % rainbowColors.size]
        ViewCompat.setBackgroundTintList(holder.imgTimezoneLbl, ColorStateList.valueOf(color))
    }

    /**
     * Both lists are reset so that later filters search the new data and not the old snapshot.
     */
    fun refresh(objects: List<TimeZoneModel>) {
        items.clear()
        items.addAll(objects)
        mTimezoneModelList.clear()
        mTimezoneModelList.addAll(objects)
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                items.clear()
                // This cast holds because `performFiltering` always stores an `ArrayList` of
                // models.
                items.addAll(filterResults.values as List<TimeZoneModel>)
                notifyDataSetChanged()
            }

            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                val filteredList = ArrayList<TimeZoneModel>()

                // An empty query restores every entry.
                if (charString.isEmpty()) {
                    filteredList.addAll(mTimezoneModelList)
                } else {
                    // Matching ignores case and checks three fields; "KOL" becomes "kol" and
                    // matches a zone ID such as "Asia/Kolkata".
                    val filterPattern = charString.lowercase()
                    for (timeZone in mTimezoneModelList) {
                        if (timeZone.displayName.lowercase().contains(filterPattern) || timeZone.format.lowercase().contains(filterPattern) || timeZone.timeZone.lowercase().contains(filterPattern)) {

                            filteredList.add(timeZone)
                        }
                    }
                }
                val filterResults = FilterResults()
                filterResults.values = filteredList
                return filterResults
            }

        }
    }

    /**
     * The time is read when the row binds, so a shown time does not advance until the row is bound
     * again.
     */
    fun getTime(timezone: String): String? {
        val tz: TimeZone = TimeZone.getTimeZone(timezone)
        return CalendarUtils.format(Date(), "hh:mm a", tz)
    }
}
