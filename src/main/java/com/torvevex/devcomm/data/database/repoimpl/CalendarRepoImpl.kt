/*
 * Keeps the stored calendar list through the calendar DAO, and marks any calendar whose calendarId
 * equals either of two AppConstants ids as checked when it is added or bulk-replaced. Bulk
 * replacement also writes the id returned by each insert back onto its object. When no calendar
 * ends up checked, it checks and updates the first one.
 */
package com.torvevex.devcomm.data.database.repoimpl

import android.content.Context
import com.torvevex.devcomm.constants.AppConstants
import com.torvevex.devcomm.data.database.AppDatabase
import com.torvevex.devcomm.data.database.dao.CalendarDao
import com.torvevex.devcomm.data.database.entity.GoogleCalendar
import com.torvevex.devcomm.data.database.repo.CalendarRepo

class CalendarRepoImpl(context: Context) : CalendarRepo {

    private val calendarDao: CalendarDao =
        AppDatabase.getInstance(context)!!.calendarDao()

    override fun getCalendars(isChecked: Boolean): List<GoogleCalendar> {
        return if (isChecked) {
            calendarDao.getCheckedCalendars()
        } else {
            calendarDao.getCalendars()
        }
    }

    /**
     * The unchecked path maps every calendar to its calendarId in memory; the checked path gets
     * the ids straight from the DAO.
     */
    override fun getCalendarIds(isChecked: Boolean): List<String> {
        return if (isChecked) {
            calendarDao.getCheckedCalendarIds()
        } else {
            calendarDao.getCalendars().map { it.calendarId }
        }
    }

    override fun getCalendarById(id: Long): GoogleCalendar? {
        return calendarDao.getCalendarById(id)
    }

    override fun getCalendarById(calendarId: String): GoogleCalendar? {
        return calendarDao.getCalendarById(calendarId)
    }

    override fun clearAll() {
        calendarDao.clearAll()
    }

    override fun addCalendar(calendar: GoogleCalendar) {
        // The flag is set on the caller's object, so the caller sees it after the call.
        if (calendar.calendarId == AppConstants.BARODA_CALENDAR_ID ||
            calendar.calendarId == AppConstants.NASHVILLE_CALENDAR_ID
        ) {
            calendar.isChecked = 1
        }
        calendarDao.insert(calendar)
    }

    override fun uncheckAll() {
        calendarDao.uncheckAll()
    }

    override fun updateCalendar(calendar: GoogleCalendar) {
        calendarDao.update(calendar)
    }

    /**
     * replaceAllCalendars.
     *
     * clearAll than insert new list in database
     */
    override fun replaceAllCalendars(objects: List<GoogleCalendar>) {
        calendarDao.clearAll()
        objects.forEach {
            if (it.calendarId == AppConstants.BARODA_CALENDAR_ID ||
                it.calendarId == AppConstants.NASHVILLE_CALENDAR_ID
            ) {
                it.isChecked = 1
            }
            // Keeping the returned id lets the update below act on objects[0] with its stored id.
            it.id = calendarDao.insert(it)
        }

        // Example: three calendars that match neither id and arrive unchecked give an empty list,
        // so only the first becomes checked.
        val filteredList = objects.filter { it.isChecked == 1 }

        // no calendar checked: check the first one
        if (filteredList.isEmpty() &&
            objects.isNotEmpty()
        ) {
            val calendar = objects[0]
            calendar.isChecked = 1
            calendarDao.update(calendar)
        }
    }
}
