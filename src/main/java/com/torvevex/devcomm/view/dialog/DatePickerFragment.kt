/*
 * A dialog fragment that shows a date picker set up through chained setters, which store a default
 * date and optional min and max bounds in fields. onCreateDialog reads those fields when it builds
 * the dialog, so the setters must run before show. The picked date is turned into a Calendar and
 * passed to the registered DatePickerCallback, if there is one.
 */
package com.torvevex.devcomm.view.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    private var mDatePickerCallback: DatePickerCallback? = null
    private var mDefaultDate: Calendar? = null

    /**
     * Falls back to the current date and time when no default was set.
     */
    private val defaultDate: Calendar
        get() = if (null != mDefaultDate)
            mDefaultDate!!
        else
            Calendar.getInstance()

    private var mMinDate: Calendar? = null
    private var mMaxDate: Calendar? = null

    fun setDatePickerCallback(callback: DatePickerCallback): DatePickerFragment {
        mDatePickerCallback = callback
        return this
    }

    fun setDefault(calendar: Calendar): DatePickerFragment {
        mDefaultDate = calendar
        return this
    }

    /**
     * Parses date with the given pattern in Locale.US. A null or empty string, or one that fails
     * to parse, leaves any earlier default unchanged.
     */
    fun setDefault(date: String?, format: String): DatePickerFragment {
        try {
            if (null != date && date.isNotEmpty()) {
                val formatter = SimpleDateFormat(format, Locale.US)
                val converted = formatter.parse(date)

                val c = Calendar.getInstance()
                c.time = converted
                mDefaultDate = c
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return this
    }

    fun setMinDate(calendar: Calendar): DatePickerFragment {
        mMinDate = calendar
        return this
    }

    fun setMaxDate(calendar: Calendar): DatePickerFragment {
        mMaxDate = calendar
        return this
    }

    fun disableFutureDates(): DatePickerFragment {
        val c = Calendar.getInstance()
        // The bound is one hour past now, so today stays selectable.
        c.add(Calendar.HOUR_OF_DAY, 1)

        mMaxDate = c

        return this
    }

    fun disablePastDates(): DatePickerFragment {
        mMinDate = Calendar.getInstance()

        return this
    }

    fun show(activity: FragmentActivity) {
        this.show(activity.supportFragmentManager, "Date Picker")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val c = defaultDate
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // Requires the fragment to be attached to an activity.
        val datePickerDialog = DatePickerDialog(
                activity!!,
                this,
                year,
                month,
                day)

        if (null != mMinDate)
            datePickerDialog.datePicker.minDate = mMinDate!!.timeInMillis

        if (null != mMaxDate)
            datePickerDialog.datePicker.maxDate = mMaxDate!!.timeInMillis

        return datePickerDialog
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        // Only the date fields are replaced. Hour and minute stay those of the moment the user
        // picks.
        val cal = Calendar.getInstance()

        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, day)

        // If no callback is registered, the selection is dropped.
        if (null != mDatePickerCallback)
            mDatePickerCallback!!.onDateSelected(cal)
    }
}
