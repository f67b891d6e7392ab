/*
 * Room DAO for dev_tracker_events that reads events filtered by event name, by time window or by
 * both, and narrows them to holidays for an office or leaves for a department.
 */
package com.torvevex.devcomm.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.DevTrackerEvent

@Dao
interface DevTrackerEventDao:BaseDao<DevTrackerEvent>{
    /**
     * Unfiltered; the overload below keeps only rows whose event is in filters.
     */
    @Query("select * from dev_tracker_events")
    fun getDevTrackerEvents(): List<DevTrackerEvent>

    @Query("select * from dev_tracker_events where event in (:filters)")
    fun getDevTrackerEvents(filters: List<String>): List<DevTrackerEvent>

    @Query("delete from dev_tracker_events where event like :filter")
    fun deleteByFilter(filter:String):Int

    /**
     * A row matches when its start or its end lies inside the inclusive range; for a range of
     * 10–20, an event from 5 to 25 passes neither test and is left out.
     */
    @Query("select * from dev_tracker_events where ((start >=:startTime and start <=:endTime) or (end >=:startTime and end <=:endTime))")
    fun getEventsByDate(startTime:Long,endTime:Long): List<DevTrackerEvent>

    @Query("select * from dev_tracker_events where ((start >=:startTime and start <=:endTime) or (end >=:startTime and end <=:endTime)) and event in (:filters)")
    fun getEventsByDateAndFilter(startTime:Long,endTime:Long,filters: List<String>): List<DevTrackerEvent>


    /**
     * With a null officeLocationId, officeId = null is never true, so only holidays with no
     * officeId are returned.
     */
    @Query("select * from dev_tracker_events where event like 'holidays' and (((start >=:startDate and start <=:endDate) or (end >=:startDate and end <=:endDate)) and (officeId = :officeLocationId or officeId is null))")
    fun getHolidays(officeLocationId: Short?,startDate:Long,endDate:Long): List<DevTrackerEvent>


    /**
     * employeeId is matched to Contact.id for contacts whose department fits the LIKE pattern.
     */
    @Query("select * from dev_tracker_events where event like 'leaves' and employeeId in (select id from Contact where department like :department) and (((start >=:startDate and start <=:endDate) or (end >=:startDate and end <=:endDate)))")
    fun getLeavesByDepartment(department: String,startDate: Long,endDate: Long): List<DevTrackerEvent>

    @Query("delete from dev_tracker_events")
    fun clearAll()
}
