/*
 * Declares the store for calendar events: lookups by date, by id or of all events, clearing, and
 * bulk replacement from either Google API Event objects or ready-made CalendarEvent rows.
 */
package com.torvevex.devcomm.data.database.repo

import com.torvevex.devcomm.data.database.entity.CalendarEvent
import com.google.api.services.calendar.model.Event

interface CalendarEventRepo {

    fun getEventsByDate(mDate: Long): List<CalendarEvent>?

    /**
     * getTodayEvents
     *
     * get today's events.
     * NOTE: call this method in background thread.
     */
    fun getTodayEvents(): List<CalendarEvent>?

    fun getEvents(): List<CalendarEvent>?

    fun getEventById(id: Long): CalendarEvent?

    fun clearAll()

    fun replaceAllEvents(objects: List<Event>)

    fun replaceAllCalendarEvents(objects: List<CalendarEvent>)

}
