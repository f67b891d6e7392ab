/*
 * Binds a list of filter values to chips that toggle membership in a shared selection list. Each
 * tap adds or removes the value in place, posts an EmployeeFilterEvent carrying the filter type
 * and the list, then rebinds every row. Chip colors come from an optional per-item map, and
 * otherwise from a shuffled palette indexed by position.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.events.EmployeeFilterEvent
import com.torvevex.devcomm.utils.view.getColorRes
import com.google.android.material.chip.Chip
import org.greenrobot.eventbus.EventBus

class EmployeeFilterAdapter(private val context: Context, private val items: List<String>, private val selectedItems: ArrayList<String>, private val type: String) : RecyclerView.Adapter<EmployeeFilterAdapter.EmployeeFilterHolder>() {

    /**
     * Optional item-to-color-resource overrides; this map is read only while binding, so a new map
     * takes effect on the next bind.
     */
    private var mItemColors: Map<String, Int>? = null
    /**
     * Built once per adapter instance, so the fallback colors stay stable for this adapter but can
     * differ between instances.
     */
    private val mColorList = getLightColors()

    fun setItemColors(itemColors: Map<String, Int>) {
        mItemColors = itemColors
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmployeeFilterHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_employee_filter, parent, false)
        return EmployeeFilterHolder(view)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: EmployeeFilterHolder, position: Int) {
        val item = items[position]
        holder.chipFilter.run {
            text = item
            // The value is stored on the tag so the click handler reads the item from the view
            // instead of capturing a position that can go stale.
            tag = item
            val exist = selectedItems.contains(item)
            setOnClickListener { onItemCheckChange(it) }
            setOnCloseIconClickListener { onItemCheckChange(it) }
            isCloseIconVisible = exist
            val color: Int = mItemColors?.get(item)
                    ?: mColorList[position % mColorList.size]
            // Selected chips are filled with the item color and show a close icon. Unselected
            // chips are grey and show a rounded icon tinted with that color.
            if (exist) {
                setChipBackgroundColorResource(color)
                chipIcon = null
            } else {
                val drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.rounded_corner_bg)
                // Resolves the color resource to the color value that the tint filter needs.
                val colorFilter = getColorRes(context, color)
                // BlendModeColorFilter exists only from API 29 (Q), so older devices use the
                // PorterDuff overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    drawable?.colorFilter = BlendModeColorFilter(colorFilter, BlendMode.SRC_ATOP)
                } else {
                    @Suppress("DEPRECATION")
                    drawable?.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP)
                }
                chipIcon = drawable
                setChipBackgroundColorResource(R.color.grey_200)
            }
        }
    }

    private fun onItemCheckChange(view: View) {
        val item = view.tag as String
        if (selectedItems.contains(item)) {
            // The list passed to the constructor is mutated in place, so its owner sees the new
            // selection directly.
            selectedItems.remove(item)
        } else {
            selectedItems.add(item)
        }
        EventBus.getDefault().post(EmployeeFilterEvent(type, selectedItems))
        // Every row is rebound so that the close icon and colors reflect the changed selection.
        notifyDataSetChanged()
    }

    inner class EmployeeFilterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val chipFilter: Chip = itemView.findViewById(R.id.chipFilter)
    }

    companion object {
        /**
         * Returns a new shuffled copy on each call, with the 200-shade colors listed before the
         * 100-shade ones.
         */
        fun getLightColors(): List<Int> {
            val colors = arrayListOf(
                    R.color.red_200,
                    R.color.deep_purple_200,
                    R.color.light_blue_200,
                    R.color.green_200,
                    R.color.deep_orange_200,
                    R.color.blue_grey_200,
                    R.color.pink_200,
                    R.color.indigo_200,
                    R.color.cyan_200,
                    R.color.light_green_200,
                    R.color.brown_200,
                    R.color.purple_200,
                    R.color.blue_200,
                    R.color.teal_200,
                    R.color.orange_200,
                    R.color.teal_200,
                    R.color.red_100,
                    R.color.deep_purple_100,
                    R.color.light_blue_100,
                    R.color.green_100,
                    R.color.deep_orange_100,
                    R.color.blue_grey_100,
                    R.color.pink_100,
                    R.color.indigo_100,
                    R.color.cyan_100,
                    R.color.light_green_100,
                    R.color.brown_100,
                    R.color.purple_100,
                    R.color.blue_100,
                    R.color.teal_100,
                    R.color.orange_100,
                    R.color.teal_100
            )
            colors.shuffle()
            return colors
        }
    }
}
