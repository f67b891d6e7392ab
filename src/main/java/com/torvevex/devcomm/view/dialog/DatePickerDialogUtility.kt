/*
 * Opens a system date picker that starts at today and passes the picked date to a
 * DatePickerCallback. When futureRestricted is left at its default of true, days after today
 * cannot be picked.
 */
package com.torvevex.devcomm.view.dialog

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker

import java.util.Calendar

class DatePickerDialogUtility(val context: Context,
                              val dateDialogPicker: DatePickerCallback,
                              val futureRestricted: Boolean = true) :
        DatePickerDialog.OnDateSetListener {

    fun showDatePickerDialog() {
        val calYear = Calendar.getInstance().get(Calendar.YEAR)
        val calMonth = Calendar.getInstance().get(Calendar.MONTH)
        val calDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

        val dialog = DatePickerDialog(context, this, calYear, calMonth, calDay)
        if (futureRestricted)
            // The limit is the current instant, so today can still be picked but later days
            // cannot.
            dialog.datePicker.maxDate = System.currentTimeMillis()
        dialog.show()
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Starts from now, so the time of day comes from the moment of selection and only year,
        // month and day are replaced.
        val cal = Calendar.getInstance()

        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        dateDialogPicker.onDateSelected(cal)
    }
}
