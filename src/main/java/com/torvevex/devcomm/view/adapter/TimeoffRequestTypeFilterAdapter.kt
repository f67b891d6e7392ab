/*
 * Shows four fixed leave statuses as filter chips and toggles them in a selection list that the
 * caller owns. A chip counts as selected when its label is in that list. Its colour comes from an
 * optional label-to-colour map, or else from a shuffled palette by position. A tap adds or removes
 * the label, posts a LeaveFilterEvent carrying the type and the list, and rebinds every row.
 * setItemColors does not refresh rows, so call it before the first bind.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.events.LeaveFilterEvent
import com.torvevex.devcomm.utils.view.getColorRes
import com.google.android.material.chip.Chip
import org.greenrobot.eventbus.EventBus
import java.util.Collections

class TimeoffRequestTypeFilterAdapter(
    private val context: Context,
    private val selectedItems: ArrayList<String>,
    private val type: String
) : RecyclerView.Adapter<TimeoffRequestTypeFilterAdapter.TimeoffRequestTypeFilter>() {

    /**
     * When this is null or lacks a label, the palette entry at the row's position is used instead.
     */
    private var mItemColors: Map<String, Int>? = null
    /**
     * Shuffled once per adapter instance, so fallback colours differ between instances but stay
     * fixed within one.
     */
    private val mColorList = getLightColors()
    private val leaveTypeList = ArrayList<String>()

    /**
     * These labels are also the values stored in selectedItems and tested with contains, so their
     * exact spelling decides which chips show as selected.
     */
    init {
        leaveTypeList.add("Approved")
        leaveTypeList.add("Pending")
        leaveTypeList.add("Denied")
        leaveTypeList.add("Cancelled")
    }

    inner class TimeoffRequestTypeFilter(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val chipFilter = itemView.findViewById<Chip>(R.id.chipFilter)
    }

    fun setItemColors(itemColors: Map<String, Int>) {
        mItemColors = itemColors
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeoffRequestTypeFilter {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.adapter_employee_filter, parent, false)
        return TimeoffRequestTypeFilter(view)
    }

    override fun getItemCount(): Int {
        return leaveTypeList.size
    }

    override fun onBindViewHolder(holder: TimeoffRequestTypeFilter, position: Int) {
        val label = leaveTypeList[position]
        holder.chipFilter.text = label
        holder.chipFilter.tag = label
        val selected = selectedItems.contains(label)
        // Both the chip body and its close icon toggle the same label, read back from the tag set
        // above.
        holder.chipFilter.setOnClickListener { onItemCheckChange(it) }
        holder.chipFilter.setOnCloseIconClickListener { onItemCheckChange(it) }
        holder.chipFilter.isCloseIconVisible = selected

        // For example, with no map set, the Denied chip at position 2 takes the third colour of
        // this instance's shuffled palette.
        val mBaseLetterColor = mItemColors?.get(label) ?: mColorList[position]
        // A selected chip is filled with its colour and shows a close icon. An unselected chip
        // stays grey and shows its colour only as a small tinted icon.
        if (selected) {
            holder.chipFilter.setChipBackgroundColorResource(mBaseLetterColor)
            holder.chipFilter.chipIcon = null
        } else {
            val contactPhotoDrawable =
                ContextCompat.getDrawable(context, R.drawable.rounded_corner_bg)
            contactPhotoDrawable?.setColorFilter(
                getColorRes(context, mBaseLetterColor),
                PorterDuff.Mode.SRC_ATOP
            )
            holder.chipFilter.chipIcon = contactPhotoDrawable
            holder.chipFilter.setChipBackgroundColorResource(R.color.grey_chip_200)
        }

    }


    /**
     * Changes the shared list in place. Tapping Pending while the list is [Pending] leaves it
     * empty, and every chip is then rebound as unselected.
     */
    private fun onItemCheckChange(view: View) {
        val label = view.tag as String
        if (selectedItems.contains(label)) {
            selectedItems.remove(label)
        } else {
            selectedItems.add(label)
        }
        EventBus.getDefault().post(LeaveFilterEvent(type, selectedItems))
        this.notifyDataSetChanged()
    }

    companion object {
        fun getLightColors(): List<Int> {
            val colors: MutableList<Int> = java.util.ArrayList()
            colors.add(R.color.red_200)
            colors.add(R.color.deep_purple_200)
            colors.add(R.color.light_blue_200)
            colors.add(R.color.green_200)
            colors.add(R.color.deep_orange_200)
            colors.add(R.color.blue_grey_200)
            colors.add(R.color.pink_200)
            colors.add(R.color.indigo_200)
            colors.add(R.color.cyan_200)
            colors.add(R.color.light_green_200)
            colors.add(R.color.brown_200)
            colors.add(R.color.purple_200)
            colors.add(R.color.blue_200)
            colors.add(R.color.teal_200)
            colors.add(R.color.orange_200)
            colors.add(R.color.teal_200)
            colors.add(R.color.red_100)
            colors.add(R.color.deep_purple_100)
            colors.add(R.color.light_blue_100)
            colors.add(R.color.green_100)
            colors.add(R.color.deep_orange_100)
            colors.add(R.color.blue_grey_100)
            colors.add(R.color.pink_100)
            colors.add(R.color.indigo_100)
            colors.add(R.color.cyan_100)
            colors.add(R.color.light_green_100)
            colors.add(R.color.brown_100)
            colors.add(R.color.purple_100)
            colors.add(R.color.blue_100)
            colors.add(R.color.teal_100)
            colors.add(R.color.orange_100)
            colors.add(R.color.teal_100)
            // The list holds 32 colour resources. Shuffling makes each position's fallback colour
            // random.
            Collections.shuffle(colors)
            return colors
        }
    }

}
