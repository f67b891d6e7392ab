package com.torvevex.devcomm.data.database.dao

import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.Meeting

/**
 * Implemented by the hand-written MeetingDao_Impl (AppDatabase.meetingDAO), so Room generates no
 * copy; the queries below are the ones that class runs.
 */
interface MeetingDao: BaseDao<Meeting> {
    @Query("select * from meeting ORDER BY datetime(start_time) DESC")
    fun getMeetings(): List<Meeting>

    /**
     * Null when no meeting has this id.
     */
    @Query("select * from meeting where id=:id")
    fun getMeetingById(id:Long): Meeting?

    @Query("SELECT * from meeting WHERE strftime('%Y-%m-%d', start_time) = strftime('%Y-%m-%d', :date)  ORDER BY datetime(start_time) ASC")
    fun getMeetingsByDate(date:String): List<Meeting>

    /**
     * Returns the number of deleted rows, 0 when the id is absent.
     */
    @Query("delete from meeting where id=:id")
    fun delete(id:Long):Int

    @Query("delete from meeting")
    fun clearAll()

    /**
     * Compares start_time as text, so both bounds must share its string format and are
     * inclusive.
     */
    @Query("SELECT * from meeting WHERE start_time>=:startTime AND start_time <=:endTime ORDER BY datetime(start_time) ASC")
    fun filterMeetingsByDate(startTime: String, endTime: String): List<Meeting>
}
