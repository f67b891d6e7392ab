package com.torvevex.devcomm.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.GoogleCalendar

@Dao
interface CalendarDao:BaseDao<GoogleCalendar>{

    @Query("select * from GoogleCalendar")
    fun getCalendars(): List<GoogleCalendar>

    /**
     * Same lookup as the Long overload, with the id passed as text.
     */
    @Query("select * from GoogleCalendar where id = :calendarId")
    fun getCalendarById(calendarId: String): GoogleCalendar?

    @Query("select * from GoogleCalendar where id = :id")
    fun getCalendarById(id: Long): GoogleCalendar?

    @Query("delete from GoogleCalendar")
    fun clearAll()

    /**
     * isChecked holds 0 or 1; only rows set to 1 count as checked.
     */
    @Query("select * from GoogleCalendar where isChecked = 1")
    fun getCheckedCalendars(): List<GoogleCalendar>

    @Query("select calendarId from GoogleCalendar where isChecked = 1")
    fun getCheckedCalendarIds(): List<String>

    /**
     * Clears isChecked on every row, so no calendar stays checked.
     */
    @Query("update GoogleCalendar set isChecked = 0")
    fun uncheckAll()

}
