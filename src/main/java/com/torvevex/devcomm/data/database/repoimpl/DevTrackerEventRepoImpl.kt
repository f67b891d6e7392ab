/*
 * Builds event lists for the DevTracker calendar from three DAOs: DevTracker events, Google
 * calendar events and contacts. Day-based queries turn a timestamp into a window from that day's
 * start to one second before the next day. They can then drop leave events of employees outside
 * the office chosen in SettingPref, and they append Google events converted into DevTrackerEvent
 * form. Holiday checks reuse the same day window and only test whether any holiday row exists.
 */
package com.torvevex.devcomm.data.database.repoimpl

import android.content.Context
import com.torvevex.devcomm.data.database.AppDatabase
import com.torvevex.devcomm.data.database.entity.CalendarEvent
import com.torvevex.devcomm.data.database.entity.DevTrackerEvent
import com.torvevex.devcomm.data.database.repo.DevTrackerEventRepo
import com.torvevex.devcomm.data.preferences.AttendanceHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.view.fragment.CalendarEventFilters
import java.util.Calendar
import java.util.Date

class DevTrackerEventRepoImpl(private val context: Context) : DevTrackerEventRepo {
    /**
     * All three DAOs come from the same force-unwrapped database instance, so construction throws
     * if getInstance returns null.
     */
    private val devTrackerEventDao = AppDatabase.getInstance(context)!!.devTrackerEventDao()
    private val calendarEventDao = AppDatabase.getInstance(context)!!.calendarEventDao()
    private val contactDao = AppDatabase.getInstance(context)!!.contactDao()

    override fun getHolidays(officeLocationId: Short?): List<DevTrackerEvent> {
        // Covers the current calendar year as CalendarUtils defines it; the office id, possibly
        // null, goes straight to the DAO.
        val startTime = CalendarUtils.getYearStartCalendar().timeInMillis
        val endTime = CalendarUtils.getYearEndCalendar().timeInMillis
        return devTrackerEventDao.getHolidays(officeLocationId, startTime, endTime)
    }

    override fun getHolidays(officeLocationId: Short?, date: Long): List<DevTrackerEvent> {
        val startTime = CalendarUtils.getDayCalendar(date).timeInMillis
        val endTime = CalendarUtils.getDayCalendar(date).also {
            it.add(Calendar.DAY_OF_MONTH, 1)  // Add 1 day to the date
            it.add(Calendar.SECOND, -1)       // Subtract 1 second to get end of the given day
        }.timeInMillis
        return devTrackerEventDao.getHolidays(officeLocationId, startTime, endTime)
    }

    override fun isHolidayToday(officeLocationId: Short?): Boolean {
        // Any holiday row in today's window makes this true; the isHoliday variants differ only in
        // how the date is given.
        return getHolidays(officeLocationId, System.currentTimeMillis()).isNotEmpty()
    }

    override fun isHolidayToday(officeLocationId: Short?, calendar: Calendar): Boolean {
        return getHolidays(officeLocationId, calendar.timeInMillis).isNotEmpty()
    }

    override fun isHoliday(officeLocationId: Short?, mDate: Date): Boolean {
        return getHolidays(officeLocationId, mDate.time).isNotEmpty()
    }

    override fun getEventsByDateAndFilters(
        date: Long, filters: List<String>
    ): List<DevTrackerEvent> {
        val startTime = CalendarUtils.getDayCalendar(date).timeInMillis
        val endTime = CalendarUtils.getDayCalendar(date).also {
            it.add(Calendar.DAY_OF_MONTH, 1)  // Add 1 day to the date
            it.add(Calendar.SECOND, -1)       // Subtract 1 second to get end of the given day
        }.timeInMillis

        var devTrackerEvents = devTrackerEventDao.getEventsByDateAndFilter(
            startTime, endTime, filters
        )

        // Keep only leaves of employees at the selected office location
        val holidayLoc = SettingPref.getDevTrackLeaveFilter(context)
        // A null, blank or "0" setting means no office is selected, so every event is kept.
        if (!holidayLoc.isNullOrBlank() && holidayLoc != "0") {
            val contacts = contactDao.getContacts()
                .associate { it.id to it.officeLocation }
            // Only events tagged with the lowercase Leaves name are tested. A leave whose employee
            // id is missing from the map looks up null, which never equals the setting, so it is
            // dropped too.
            devTrackerEvents = devTrackerEvents.filterNot {
                it.event == CalendarEventFilters.Leaves.name.lowercase() && contacts[it.employeeId] != holidayLoc
            }
        }

        // Google events are added only when the filters hold the lowercase GoogleEvents name, and
        // only after the office filter, so that filter never removes them. The DAO list is copied
        // into an ArrayList because addAll needs a mutable list.
        if (filters.contains(CalendarEventFilters.GoogleEvents.name.lowercase())) {
            val googleEvents = transformGoogleEvents(
                calendarEventDao.getEventsByDate(startTime, endTime)
            )
            devTrackerEvents = ArrayList(devTrackerEvents).also {
                it.addAll(googleEvents)
            }
        }

        return devTrackerEvents
    }


    override fun getDevTrackerEvents(): List<DevTrackerEvent> {
        return devTrackerEventDao.getDevTrackerEvents()
    }

    override fun getDevTrackerEvents(filters: List<String>): List<DevTrackerEvent> {
        // Same merge as the dated version, but over all stored events and with no office filter.
        var devTrackerEvents = devTrackerEventDao.getDevTrackerEvents(filters)

        if (filters.contains(CalendarEventFilters.GoogleEvents.name.lowercase())) {
            val googleEvents = transformGoogleEvents(calendarEventDao.getEvents())
            devTrackerEvents = ArrayList(devTrackerEvents).also {
                it.addAll(googleEvents)
            }
        }

        return devTrackerEvents
    }

    override fun insertAll(list: List<DevTrackerEvent>) {
        devTrackerEventDao.insertAll(list)
    }

    override fun replaceAllEvents(list: List<DevTrackerEvent>) {
        // Clearing first leaves the table holding only the given events.
        devTrackerEventDao.clearAll()
        devTrackerEventDao.insertAll(list)
    }

    override fun getTodaysEvents(): List<DevTrackerEvent> {
        return getEventsByDate(System.currentTimeMillis())
    }

    override fun getEventsByDate(date: Long): List<DevTrackerEvent> {
        val startTime = CalendarUtils.getDayCalendar(date).timeInMillis
        val endTime = CalendarUtils.getDayCalendar(date).also {
            it.add(Calendar.DAY_OF_MONTH, 1)  // Add 1 day to the date
            it.add(Calendar.SECOND, -1)       // Subtract 1 second to get end of the given day
        }.timeInMillis

        var devTrackerEvents = devTrackerEventDao.getEventsByDate(
            startTime, endTime
        )

        // Keep only leaves of employees at the selected office location
        val holidayLoc = SettingPref.getDevTrackLeaveFilter(context)
        if (!holidayLoc.isNullOrBlank() && holidayLoc != "0") {
            val contacts = contactDao.getContacts()
                .associate { it.id to it.officeLocation }
            devTrackerEvents = devTrackerEvents.filterNot {
                it.event == CalendarEventFilters.Leaves.name.lowercase() && contacts[it.employeeId] != holidayLoc
            }
        }

        // Unlike getEventsByDateAndFilters, this always appends the day's Google events, with no
        // filter check.
        val googleEvents = transformGoogleEvents(
            calendarEventDao.getEventsByDate(startTime, endTime)
        )

        return ArrayList(devTrackerEvents).also {
            it.addAll(googleEvents)
        }
    }


    override fun getTodayLeavesByDepartment(department: String): List<DevTrackerEvent> {
        // The no-argument getDayCalendar supplies the window, so only leaves for the current day
        // are returned.
        val startTime = CalendarUtils.getDayCalendar().timeInMillis
        val endTime = CalendarUtils.getDayCalendar().also {
            it.add(Calendar.DAY_OF_MONTH, 1)  // Add 1 day to the date
            it.add(Calendar.SECOND, -1)       // Subtract 1 second to get end of the given day
        }.timeInMillis
        return devTrackerEventDao.getLeavesByDepartment(department, startTime, endTime)
    }

    override fun deleteByFilter(filter: String): Int {
        return devTrackerEventDao.deleteByFilter(filter)
    }

    override fun clearAll() {
        return devTrackerEventDao.clearAll()
    }

    private fun applyHolidayFilter(
        calendar: Calendar, events: List<DevTrackerEvent>
    ): List<DevTrackerEvent> {
        // On a day AttendanceHelper does not treat as working, leave events are dropped; a null
        // event tag never matches, so those events stay.
        if (!AttendanceHelper.isWorkingDay(context, calendar)) {
            return events.filterNot {
                it.event?.lowercase() == CalendarEventFilters.Leaves.name.lowercase()
            }
        }

        return events
    }

    private fun transformGoogleEvents(
        googleEvents: List<CalendarEvent>
    ): List<DevTrackerEvent> {
        // employeeId 0 and a null officeId tie each converted event to no contact or office.
        return googleEvents.map {
            // Each Google event becomes an all-day DevTracker event with a fixed colour. Its
            // created time is used as the start, and its description is carried in extras. The
            // event tag is the lowercase GoogleEvents name, so these events fall under that
            // filter.
            DevTrackerEvent(
                employeeId = 0,
                title = it.summary,
                start = it.created,
                end = it.endtime,
                allDay = true,
                backgroundColor = "#34a853",
                event = CalendarEventFilters.GoogleEvents.name.lowercase(),
                officeId = null,
                leaveType = null,
                extras = it.description
            )
        }
    }


}
