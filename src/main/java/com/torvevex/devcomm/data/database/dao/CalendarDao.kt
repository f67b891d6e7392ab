package com.torvevex.devcomm.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.GoogleCalendar

@Dao
interface CalendarDao:BaseDao<GoogleCalendar>{

    @Query("select * from google_calendars")
    fun getCalendars(): List<GoogleCalendar>

    /**
     * Same lookup as the Long overload, with the id passed as text.
     */
    @Query("select * from google_calendars where id = :calendarId")
    fun getCalendarById(calendarId: String): GoogleCalendar?

    @Query("select * from google_calendars where id = :id")
    fun getCalendarById(id: Long): GoogleCalendar?

    @Query("delete from google_calendars")
    fun clearAll()

    /**
     * check_status holds 0 or 1; only rows set to 1 count as checked.
     */
    @Query("select * from google_calendars where check_status = 1")
    fun getCheckedCalendars(): List<GoogleCalendar>

    @Query("select id from google_calendars where check_status = 1")
    fun getCheckedCalendarIds(): List<String>

    /**
     * Clears check_status on every row, so no calendar stays checked.
     */
    @Query("update google_calendars set check_status = 0")
    fun uncheckAll()

}
