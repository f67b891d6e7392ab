/*
 * Runs a two-step pick: a date dialog whose result opens a time dialog, after which the combined
 * date and time go to the ResultListener. Both steps write into one Calendar, which is the same
 * instance as defaultDateTime, so the caller's object is changed in place. futureRestricted and
 * pastRestricted bound the date dialog around the current instant.
 */
package com.torvevex.devcomm.view.dialog

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.widget.DatePicker
import android.widget.TimePicker

import com.torvevex.devcomm.listener.ResultListener

import java.util.Calendar
import java.util.concurrent.TimeUnit

class DateTimePickerDialog(
        private val context: Context,
        private val futureRestricted: Boolean = true,
        private val pastRestricted: Boolean = false,
        private val defaultDateTime: Calendar = Calendar.getInstance(),
        private val listener: ResultListener<Calendar>
) :
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private val mCalendar: Calendar = defaultDateTime

    fun showDialog() {
        showDatePickerDialog()
    }

    private fun showDatePickerDialog() {
        val calYear = defaultDateTime.get(Calendar.YEAR)
        val calMonth = defaultDateTime.get(Calendar.MONTH)
        val calDay = defaultDateTime.get(Calendar.DAY_OF_MONTH)

        val dialog = DatePickerDialog(context, this, calYear, calMonth, calDay)
        if (futureRestricted)
            dialog.datePicker.maxDate = System.currentTimeMillis()
        if (pastRestricted)
            // The lower bound is 59 seconds before now, which keeps today within range.
            dialog.datePicker.minDate = System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(59)
        dialog.show()
    }

    private fun showTimePickerDialog() {
        // The time dialog opens at the default's hour and minute in 24-hour mode. onDateSet
        // changed only the date fields of that object.
        val timeHour = defaultDateTime.get(Calendar.HOUR_OF_DAY)
        val timeMinutes = defaultDateTime.get(Calendar.MINUTE)

        TimePickerDialog(context, this, timeHour, timeMinutes, true).show()
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        mCalendar.set(Calendar.YEAR, year)
        mCalendar.set(Calendar.MONTH, month)
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        showTimePickerDialog()
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        mCalendar.set(Calendar.MINUTE, minute)
        // Seconds are set to zero. The listener receives the shared Calendar itself, not a copy.
        mCalendar.set(Calendar.SECOND, 0)

        listener.onResult(mCalendar)
    }
}
