/*
 * Shows one card per attendance status with the number of entries the current map holds for it.
 * The map is keyed by status name. refresh swaps in a new map, rebuilds and sorts the status list
 * by count, and moves PENDING to the front only when it has entries. applyFilter marks the chosen
 * statuses with a checked background. Both calls rebind every row.
 */
package com.torvevex.devcomm.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.Attendance
import com.torvevex.devcomm.utils.view.getColorRes
import com.google.android.material.circularreveal.cardview.CircularRevealCardView

class AttendanceReportAdapter(
    private val context: Context,
    private var attendances: HashMap<String, List<String>>
) :
    RecyclerView.Adapter<AttendanceReportAdapter.AttendanceReportViewHolder>() {

    /**
     * Display order of the statuses; it keeps getValidAttendance order until refresh sorts and
     * edits it in place.
     */
    private var items = Attendance.getValidAttendance()
    /**
     * Statuses to highlight; while empty, no card is highlighted.
     */
    private var filterList = arrayListOf<Attendance>()

    class AttendanceReportViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rootView: CircularRevealCardView = itemView.findViewById(R.id.attendanceCountLyt)
        val tvAttendance: AppCompatTextView = itemView.findViewById(R.id.tvAttendance)
        val tvAttendanceLbl: AppCompatTextView = itemView.findViewById(R.id.tvAttendanceLbl)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AttendanceReportViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.adapter_attendance_report, parent, false)
        return AttendanceReportViewHolder(view)
    }

    override fun getItemCount() = items.size

    fun getItem(position: Int) = items[position]

    override fun onBindViewHolder(holder: AttendanceReportViewHolder, position: Int) {
        val item = items[position]
        holder.tvAttendanceLbl.text = item.value
        holder.tvAttendanceLbl.setTextColor(context.getColorRes(item.color))
        // Pending entries are stored under an empty key
        val list: List<String>? = when (item) {
            Attendance.PENDING -> attendances[""]
            else -> {
                attendances[item.name]
            }
        }
        // A status with no key shows 0, the same as an empty list.
        if (list == null) {
            holder.tvAttendance.text = "0"
        } else {
            holder.tvAttendance.text = "${list.size}"
        }

        // Cards outside the filter are reset to the default colour, because holders are reused
        // across positions.
        val backgroundColor = if (filterList.isNotEmpty() && filterList.contains(item)) {
            R.color.backgroundCheckedColor
        } else R.color.backgroundColor
        holder.rootView.setCardBackgroundColor(holder.rootView.context.getColorRes(backgroundColor))

    }

    fun refresh(attendancesMap: HashMap<String, List<String>>) {
        this.attendances = attendancesMap
        this.items = Attendance.getValidAttendance()
        val list = attendances[""]
        // Largest counts first, attendances without entries last
        this.items.sortWith(Comparator { p0, p1 ->
            val list1 = attendances[p0.name]
            val list2 = attendances[p1.name]
            when {
                list1 == null && list2 == null -> 0
                list1 == null -> 1
                list2 == null -> -1
                // Example: with A=5 and B=2, comparing B to A gives 5 - 2 = 3, so A sorts first; a
                // status with no key sorts after both.
                list2.size == list1.size -> 0
                else -> list2.size - list1.size
            }
        })
        // PENDING moves to the front only when its bucket has entries; otherwise that key is
        // removed from the map, which is the same object the caller passed in.
        if (list != null && list.isNotEmpty()) {
            this.items.remove(Attendance.PENDING)
            this.items.add(0, Attendance.PENDING)
        } else {
            this.attendances.remove("")
        }
        notifyDataSetChanged()
    }

    fun applyFilter(filterList: ArrayList<Attendance>) {
        this.filterList = filterList
        notifyDataSetChanged()
    }

}
