/*
 * Receives the Calendar that a date picker builds from the chosen date.
 */
package com.torvevex.devcomm.view.dialog

import java.util.Calendar

interface DatePickerCallback {
    fun onDateSelected(calendar: Calendar)
}
