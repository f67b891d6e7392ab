/*
 * Calendar view that inflates its own layout and shows a month title above a 7-column grid of 42
 * days. The user moves between months with the arrow images or by swiping. mCalendarMonth holds
 * the displayed month, and every change to it (at construction, from setDate, onNext or
 * onPrevious) ends in setUpCalendarItems. That method builds the date grid, passes it to the
 * adapter and tells the month change listener. Selection, event dots and tap handling happen in
 * CalenderMonthViewAdapter.
 */
package com.torvevex.calendar

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.calendar.utils.DateTimeUtil
import com.torvevex.calendar.utils.OnSwipeTouchListener
import java.util.Calendar
import org.threeten.bp.LocalDate

class MaterialCalendar(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Inflated with this view as the parent, so the layout's views become its children.
     */
    private var mRootView: View =
        RelativeLayout.inflate(context, R.layout.layout_calendar, this)

    /**
     * Assigned in initView during construction. The public setters depend on it already existing.
     */
    private lateinit var mCalenderMonthViewAdapter: CalenderMonthViewAdapter
    private var mCalendarMonth = LocalDate.now()
    private var mCalendarMonthChangeListener: MonthChangeListener? = null

    /**
     * Interface to let the calendar notify the calendar triggered date
     * to the user.
     */
    interface DateChangeListener {
        /**
         * Notify user selected date from calendar.
         *
         * @param date Selected Date
         */
        fun onDateChange(date: LocalDate)
    }


    /**
     * Kotlin runs initializers in the order they appear, so this block must stay below mRootView
     * and mCalendarMonth, because initView reads both.
     */
    init {
        initView()
    }

    fun setDateChangeListener(listener: DateChangeListener) {
        mCalenderMonthViewAdapter.mOnDateChangeListener = listener
    }

    fun setMonthChangeListener(listener: MonthChangeListener){
        mCalendarMonthChangeListener = listener
    }

    fun setEvents(eventList: List<LocalDate>){
        mCalenderMonthViewAdapter.setEventList(eventList)
    }

    fun setCalendarTitleTypeface(typeface: Typeface) {
        val tvMonthYear = mRootView.findViewById<AppCompatTextView>(R.id.tvMonthYear)
        tvMonthYear.typeface = typeface
    }

    private fun setCalendarTitle(date: LocalDate) {
        val tvMonthYear = mRootView.findViewById<AppCompatTextView>(R.id.tvMonthYear)
        tvMonthYear.text = DateTimeUtil.format("MMMM yyyy", date)
    }

    private fun initView() {
        mRootView.findViewById<RecyclerView>(R.id.rvCalendar).setHasFixedSize(true)
        // Seven columns for the days of the week. With 42 items this gives six rows.
        mRootView.findViewById<RecyclerView>(R.id.rvCalendar).layoutManager =
            GridLayoutManager(context, 7)

        mRootView.findViewById<RecyclerView>(R.id.rvCalendar)
            .setOnTouchListener(object : OnSwipeTouchListener(context) {

                // Swiping right goes back a month and swiping left goes forward.
                override fun onSwipeRight() {
                    onPrevious()
                }

                override fun onSwipeLeft() {
                    onNext()
                }
            })

        // The adapter has to exist before setUpCalendarItems, which calls refresh on it.
        mCalenderMonthViewAdapter = CalenderMonthViewAdapter(context)
        mRootView.findViewById<RecyclerView>(R.id.rvCalendar).adapter = mCalenderMonthViewAdapter
        setUpCalendarItems()
        mRootView.findViewById<AppCompatImageView>(R.id.imgNext).setOnClickListener {
            onNext()
        }
        mRootView.findViewById<AppCompatImageView>(R.id.imgPrevious).setOnClickListener {
            onPrevious()
        }
    }

    /**
     * The same Calendar sets both the displayed month and the selected date.
     */
    fun setDate(calendar: Calendar) {
        mCalendarMonth = DateTimeUtil.getLocalDate(calendar)
        mCalenderMonthViewAdapter.setSelectedDate(DateTimeUtil.getLocalDate(calendar))
        setUpCalendarItems()
    }

    private fun onPrevious(){
        // minusMonths clamps the day to a valid one, for example 31 March gives 28 or 29 February.
        // Only the month and year are used later.
        mCalendarMonth = mCalendarMonth.minusMonths(1)
        mRootView.findViewById<RecyclerView>(R.id.rvCalendar)
            .startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_right))
        setUpCalendarItems()
    }

    private fun onNext() {
        mCalendarMonth = mCalendarMonth.plusMonths(1)
        mRootView.findViewById<RecyclerView>(R.id.rvCalendar)
            .startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_left))
        setUpCalendarItems()
    }

    private fun setUpCalendarItems() {
        val currentDate = mCalendarMonth
        setCalendarTitle(currentDate)
        val mDatesList = mutableListOf<LocalDate>()

        //Get first day of the month.
        val calendar =
            Calendar.getInstance()
        // Points the Calendar at day 1 of the displayed month.
        calendar[Calendar.DAY_OF_MONTH] = 1
        calendar[Calendar.MONTH] = mCalendarMonth.monthValue - 1
        calendar[Calendar.YEAR] = mCalendarMonth.year

        //Get all dates for show in the calendar.
        val backDayCount = calendar[Calendar.DAY_OF_WEEK] - 1

        //Move back to the start of the week holding the first day of the month.
        calendar.add(Calendar.DAY_OF_MONTH, -backDayCount)

        var someDate = DateTimeUtil.getLocalDate(calendar)
        // 42 days in a row always covers the month, since at most 6 leading days plus 31 days is
        // 37.
        for (i in 0 until MAX_CALENDAR_COLUMN) {
            mDatesList.add(someDate)
            someDate = someDate.plusDays(1)
        }

        // Passing the displayed month lets the adapter hide days from other months.
        mCalenderMonthViewAdapter.refresh(mDatesList, mCalendarMonth)

        // This also runs during construction, before any listener can be set, so the first month
        // is never reported.
        mCalendarMonthChangeListener?.onMonthChange(mCalendarMonth)


    }

    interface MonthChangeListener{
        fun onMonthChange(date: LocalDate)
    }

    companion object{
        /**
         * Six weeks of seven days. The adapter also uses it as its item count.
         */
        const val MAX_CALENDAR_COLUMN = 42
    }


}
