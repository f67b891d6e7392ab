/*
 * Shows Attendance values as chips and reports each change as an AttendanceSortEvent on the
 * default EventBus. mIsPickerAdapter is true by default and turns on picker mode. In picker mode
 * every item stays listed and a tap toggles it in mSelectedItems. In the other mode every chip
 * shows as selected, and a tap removes it from the list. Every change rebinds all chips and posts
 * a copy of the current selection or of the remaining items.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.Attendance
import com.torvevex.devcomm.events.AttendanceSortEvent
import com.torvevex.devcomm.utils.view.getColorRes
import com.google.android.material.chip.Chip
import org.greenrobot.eventbus.EventBus

class AttendanceFilterChipAdapter(val context: Context)
    : RecyclerView.Adapter<AttendanceFilterChipViewHolder>() {

    /**
     * Starts with every value in Attendance.validAttendance until refreshItems replaces the list.
     */
    private val items = mutableListOf<Attendance>().apply {
        addAll(Attendance.validAttendance)
    }
    var mSelectedItems = mutableListOf<Attendance>()
    var mIsPickerAdapter = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttendanceFilterChipViewHolder {
        return AttendanceFilterChipViewHolder(LayoutInflater
            .from(context)
            .inflate(R.layout.adapter_contact_chips, parent, false))
    }

    override fun getItemCount() = items.size

    fun refreshItems(list: List<Attendance>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun refreshSelectedItems(list: List<Attendance>) {
        mSelectedItems.clear()
        mSelectedItems.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: AttendanceFilterChipViewHolder, position: Int) {
        val item = items[position]
        holder.chipName.text = item.value
        // onItemCheckChange reads this position back. The listeners are set again on each bind, so
        // they always match the current tag.
        holder.chipName.tag = position
        holder.chipName.setOnClickListener {
            onItemCheckChange(it)
        }
        holder.chipName.setOnCloseIconClickListener {
            onItemCheckChange(it)
        }
        // Outside picker mode every shown chip counts as selected
        val isPicked = if (mIsPickerAdapter) mSelectedItems.contains(item) else true
        holder.chipName.isCloseIconVisible = isPicked
        // Cleared first because a recycled chip may still carry the tinted icon from an earlier
        // unpicked bind.
        holder.chipName.chipIcon = null
        if (isPicked) {
            holder.chipName.setChipBackgroundColorResource(item.lightColor)
        } else {
            if (mIsPickerAdapter) {
                // An unpicked chip gets a grey background, plus a small icon tinted with the
                // item's light color. SRC_ATOP keeps the drawable's shape and replaces its color.
                val drawable = ContextCompat.getDrawable(context, R.drawable.rounded_corner_bg)
                drawable?.setColorFilter(getColorRes(context, item.lightColor),
                    PorterDuff.Mode.SRC_ATOP)
                holder.chipName.chipIcon = drawable
            }
            holder.chipName.setChipBackgroundColorResource(
                R.color.grey_250)
        }
    }

    private fun onItemCheckChange(it: View) {
        val position = it.tag as Int
        val item = items[position]
        if (mIsPickerAdapter) {
            if (mSelectedItems.contains(item)) {
                mSelectedItems.remove(item)
            } else {
                mSelectedItems.add(item)
            }
            notifyDataSetChanged()
            // A copy is posted so later toggles do not change the list the receiver holds. Picker
            // mode posts (selection, true, false).
            EventBus.getDefault().post(AttendanceSortEvent(
                ArrayList(mSelectedItems), true, false))
        } else {
            // Removes the first equal item. The stored tags are stale until the rebind below. This
            // mode posts (remaining items, false, true).
            items.remove(item)
            notifyDataSetChanged()
            EventBus.getDefault().post(AttendanceSortEvent(ArrayList(items),
                false, true))
        }
    }
}
