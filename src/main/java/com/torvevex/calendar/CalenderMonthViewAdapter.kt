/*
 * Draws a fixed grid of 42 day cells for a calendar. Only dates in the displayed month show their
 * day number and an event dot, and the selected day and today get their own colours.
 * MaterialCalendar passes in the grid dates and the displayed month through refresh, and the event
 * dates through setEventList. Tapping a cell reads the date stored in its tag, makes it the
 * selected date, redraws every cell and passes the date to the date change listener.
 */
package com.torvevex.calendar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

class CalenderMonthViewAdapter(context: Context) :
    RecyclerView.Adapter<CalenderMonthViewAdapter.ViewHolder>() {
    /**
     * Grid dates in display order. Position N binds mMonthDates[N], so the list needs at least 42
     * entries before any bind.
     */
    private val mMonthDates = mutableListOf<LocalDate>()
    /**
     * Dates that get an event dot. They are matched with contains, which uses LocalDate equality.
     */
    private val mEventList = mutableListOf<LocalDate>()
    /**
     * Set by MaterialCalendar.setDateChangeListener and called only from a cell tap.
     */
    var mOnDateChangeListener: MaterialCalendar.DateChangeListener? = null
    private var mSelectedDate = LocalDate.now()
    /**
     * Month being displayed. Only its month and year are compared, so its day does not matter.
     */
    private var mCurrentDate = LocalDate.now()
    
    private val DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    /**
     * Today's string is computed once when the adapter is built and compared against each cell's
     * formatted date.
     */
    private val CURRENT_DATE = DATE_FORMATTER.format(LocalDate.now())

    
    private val WHITE_COLOR = ContextCompat.getColor(context, R.color.colorWhite)
    private val DARK_COLOR = ContextCompat.getColor(context, R.color.colorDark)
    private val PRIMARY_COLOR = ContextCompat.getColor(context, R.color.colorPrimary)

    fun refresh(list: List<LocalDate>, date: LocalDate) {
        mCurrentDate = date
        mMonthDates.clear()
        mMonthDates.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * This does not redraw by itself; the new selection shows on the next bind, which
     * MaterialCalendar.setDate triggers through refresh.
     */
    fun setSelectedDate(date: LocalDate) {
        mSelectedDate = date
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_calendar_cell_view, parent, false)
        return ViewHolder(view)
    }

    fun setEventList(events: List<LocalDate>){
        mEventList.clear()
        mEventList.addAll(events)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val date: LocalDate = mMonthDates[position]
        // The tag carries the date to the click listener in ViewHolder.
        holder.tvDateString.tag = date
        // Leading and trailing days from nearby months are made INVISIBLE, not GONE, so they keep
        // their space and the weekday columns stay aligned.
        if (date.monthValue == mCurrentDate.monthValue
                && date.year == mCurrentDate.year) {
            holder.tvDateString.text = date.dayOfMonth.toString()
            if (mEventList.contains(date)){
                holder.imgEventDot.visibility = View.VISIBLE
            }else{
                holder.imgEventDot.visibility = View.INVISIBLE
            }
            holder.tvDateString.visibility = View.VISIBLE
        } else {
            holder.imgEventDot.visibility = View.INVISIBLE
            holder.tvDateString.visibility = View.INVISIBLE
        }

        val selectedDateStr = DATE_FORMATTER.format(mSelectedDate)
        val currentDateStr = DATE_FORMATTER.format(date)
        when {
            // Selection is checked before today, so a selected today shows white text on bg_day.
            currentDateStr == selectedDateStr -> {
                //Set the select day background.
                holder.tvDateString.setTextColor(WHITE_COLOR)
                holder.tvDateString.setBackgroundResource(R.drawable.bg_day)
            }
            currentDateStr == CURRENT_DATE -> {
                //Set the current day color.
                holder.tvDateString.setTextColor(PRIMARY_COLOR)
                holder.tvDateString.background = null
            }
            else   -> {
                //Set other day color and clear the background.
                holder.tvDateString.setTextColor(DARK_COLOR)
                holder.tvDateString.background = null
            }

        }
    }

    /**
     * Always 42, six weeks of seven days, whatever size the list has.
     */
    override fun getItemCount(): Int {
        return MaterialCalendar.MAX_CALENDAR_COLUMN
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDateString: AppCompatTextView = itemView.findViewById(R.id.tv_calendar_cell)
        val imgEventDot: AppCompatImageView = itemView.findViewById(R.id.imgEventDot)

        init {
            tvDateString.setOnClickListener{
                //Update selected date
                val date: LocalDate = it.tag as LocalDate
                mSelectedDate = date

                // A full redraw clears the old selection's background and draws the new one.
                notifyDataSetChanged()
                //Notify selected date to calendar.
                mOnDateChangeListener?.onDateChange(date)
            }

        }
    }
}
