package com.torvevex.devcomm.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.CalendarEvent

@Dao
interface CalendarEventDao:BaseDao<CalendarEvent>{

    /**
     * Returns a single row even when several events end at or after time.
     */
    @Query("select * from CalendarEvent where endtime >= :time")
    fun getEventByDate(time:Long): CalendarEvent?

    @Query("select * from CalendarEvent where  eventId = :id")
    fun getEventById(id:Long): CalendarEvent?

    @Query("select * from CalendarEvent where created = :mDate")
    fun getEventsByDate(mDate:Long): List<CalendarEvent>


    /**
     * created holds CalendarEvent.created; today is inclusive and tomorrow exclusive,
     * so midnight values fall in one day only.
     */
    @Query("select * from CalendarEvent where created >= :today and created < :tomorrow")
    fun getEventsByDate(today:Long,tomorrow:Long): List<CalendarEvent>

    @Query("select * from CalendarEvent order by endtime asc")
    fun getEvents(): List<CalendarEvent>


    /**
     * created is in millis, so it is divided by 1000 before comparing with the bounds of the
     * current UTC day.
     */
    @Deprecated("We are not using this method right now", ReplaceWith("getEventsByDate(Calendar.getInstance().timeInMillis)"))
    @Query("select * from CalendarEvent where datetime(created / 1000, 'unixepoch') >= datetime('now', 'start of day') and datetime(created / 1000, 'unixepoch') < datetime('now', 'start of day', '+1 day') order by endtime asc")
    fun getTodayEvents(): List<CalendarEvent>


    @Query("delete from CalendarEvent")
    fun clearAll()


}
