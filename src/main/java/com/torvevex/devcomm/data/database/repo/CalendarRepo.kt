/*
 * Declares the store for Google calendars: listing calendars or their ids with an isChecked flag
 * that defaults to false, lookup by numeric or string id, adding, updating, unchecking all and
 * bulk replacement.
 */
package com.torvevex.devcomm.data.database.repo

import com.torvevex.devcomm.data.database.entity.GoogleCalendar

interface CalendarRepo {

    fun getCalendars(isChecked: Boolean = false): List<GoogleCalendar>

    fun getCalendarIds(isChecked: Boolean = false): List<String>

    fun getCalendarById(id: Long): GoogleCalendar?

    fun getCalendarById(calendarId: String): GoogleCalendar?

    fun clearAll()

    fun addCalendar(calendar: GoogleCalendar)

    fun uncheckAll()

    fun updateCalendar(calendar: GoogleCalendar)

    fun replaceAllCalendars(objects: List<GoogleCalendar>)

}
