package com.torvevex.devcomm.data.database.repo

import com.torvevex.devcomm.data.database.entity.DevTrackerEvent
import java.util.Calendar
import java.util.Date

interface DevTrackerEventRepo {

    fun getEventsByDate(date: Long): List<DevTrackerEvent>

    /**
     * Get list of DevTrackerEvent by filter.
     * @param filters
     *   (AppConstants.HOLIDAY / AppConstants.LEAVE / AppConstants.BIRTHDAY / AppConstants.WORK_ANNIVERSARY)
     * @return list of DevTrackerEvent by [filters]
     */
    fun getDevTrackerEvents(filters: List<String>): List<DevTrackerEvent>
    /**
     * Applies the day filter of getEventsByDate and the type filters of getDevTrackerEvents
     * together.
     */
    fun getEventsByDateAndFilters(date: Long, filters: List<String>): List<DevTrackerEvent>

    fun getTodaysEvents(): List<DevTrackerEvent>

    /**
     * Takes one filter value of the kind listed for getDevTrackerEvents.
     */
    fun deleteByFilter(filter: String): Int

    /**
     * Get list of ALL DevTrackerEvent.
     */
    fun getDevTrackerEvents(): List<DevTrackerEvent>

    fun clearAll()

    fun replaceAllEvents(list: List<DevTrackerEvent>)

    fun insertAll(list: List<DevTrackerEvent>)

    fun getTodayLeavesByDepartment(department: String): List<DevTrackerEvent>

    /**
     * getHolidays
     *
     * get all holidays list.
     */
    fun getHolidays(officeLocationId: Short?): List<DevTrackerEvent>?
    fun getHolidays(officeLocationId: Short?, date: Long): List<DevTrackerEvent>?


    fun isHolidayToday(officeLocationId: Short?): Boolean
    /**
     * These overloads check the day given by calendar or mDate instead of today; officeLocationId
     * may be null.
     */
    fun isHolidayToday(officeLocationId: Short?, calendar: Calendar): Boolean
    fun isHoliday(officeLocationId: Short?, mDate: Date): Boolean
}
