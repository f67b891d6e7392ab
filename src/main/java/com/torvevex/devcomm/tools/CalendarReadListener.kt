/*
 * Callback that delivers a calendar read's success flag along with an untyped, nullable value.
 */
package com.torvevex.devcomm.tools

interface CalendarReadListener {
    fun onCalendarRead(status: Boolean, values: Any?)
}
