package com.torvevex.devcomm.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.Meeting

@Dao
interface MeetingDao: BaseDao<Meeting> {
    @Query("select * from meetings")
    fun getMeetings(): List<Meeting>

    /**
     * Null when no meeting has this id.
     */
    @Query("select * from meetings where _id =:id")
    fun getMeetingById(id:Long): Meeting?

    @Query("select * from meetings where startTime like '%' || :date || '%'")
    fun getMeetingsByDate(date:String): List<Meeting>

    /**
     * Returns the number of deleted rows, 0 when the id is absent.
     */
    @Query("delete from meetings where _id =:id")
    fun delete(id:Long):Int

    @Query("delete from meetings")
    fun clearAll()

    /**
     * BETWEEN compares startTime as text, so both bounds must share its string format and are
     * inclusive.
     */
    @Query("select * from meetings where startTime between :startTime and :endTime")
    fun filterMeetingsByDate(startTime: String, endTime: String): List<Meeting>
}
