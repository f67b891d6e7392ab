/*
 * Caches today's attendance state in the session store and decides working days and sync timing. A
 * present count and an attendance message are each stored next to a shared date stamp. Their
 * getters return them only while that stamp equals AttendanceBaseWidgetProvider's current date,
 * and they clear stale entries otherwise. shouldSyncAttendance builds on getAttendance, and
 * isWorkingDay combines a weekend check with the stored contact and the repository's holiday
 * lookup.
 */
package com.torvevex.devcomm.data.preferences

import android.content.Context
import android.text.TextUtils
import com.torvevex.devcomm.appwidget.AttendanceBaseWidgetProvider
import com.torvevex.devcomm.data.database.RepositoryFactory
import java.util.Calendar

object AttendanceHelper {

    private const val ATTENDANCE_IN_PROGRESS = "widget.attendance.in_progress"
    private const val ATTENDANCE_PRESENT_COUNT = "setting.attendance.present"
    private const val ATTENDANCE_IN_VALUE = "setting.attendance.value"
    private const val ATTENDANCE_IN_DATE = "setting.attendance.date"

    fun setAttendanceProgress(context: Context, status: Boolean) {
        PreferenceFactory.getSessionInstance(context).put(ATTENDANCE_IN_PROGRESS, status)
    }

    fun isAttendanceInProgress(context: Context): Boolean {
        return PreferenceFactory.getSessionInstance(context).getBoolean(ATTENDANCE_IN_PROGRESS)
    }

    fun setAttendancePresentCount(context: Context, count: Int) {
        val prefManager = PreferenceFactory.getSessionInstance(context)
        // This setter and setAttendance write the same date key, so calling either one makes the
        // other stored value count as today's too.
        prefManager.put(ATTENDANCE_IN_DATE, AttendanceBaseWidgetProvider.getCurrentDate())
        prefManager.put(ATTENDANCE_PRESENT_COUNT, count)
    }

    fun getAttendancePresentCount(context: Context): Int {
        val prefManager = PreferenceFactory.getSessionInstance(context)
        val attendanceDateInPref = prefManager.getString(ATTENDANCE_IN_DATE)
        return if (attendanceDateInPref == AttendanceBaseWidgetProvider.getCurrentDate()){
            prefManager.getInt(ATTENDANCE_PRESENT_COUNT)
        } else {
            // clearAttendance removes the date and message but not the count; with the date gone,
            // later reads keep returning 0 until the count is set again.
            clearAttendance(context)
            0
        }
    }

    fun setAttendance(context: Context, status: String) {
        val sessionInstance = PreferenceFactory.getSessionInstance(context)
        sessionInstance.put(ATTENDANCE_IN_DATE, AttendanceBaseWidgetProvider.getCurrentDate())
        sessionInstance.put(ATTENDANCE_IN_VALUE, status)
    }

    fun getAttendance(context: Context): String? {
        val sessionInstance = PreferenceFactory.getSessionInstance(context)
        val attendanceDateInPref = sessionInstance.getString(ATTENDANCE_IN_DATE)
        val attendanceMessage = sessionInstance.getString(ATTENDANCE_IN_VALUE)
        // An empty or missing message counts as unmarked even when the date matches, and it also
        // triggers the clear.
        return if (attendanceDateInPref == AttendanceBaseWidgetProvider.getCurrentDate()
            && !TextUtils.isEmpty(attendanceMessage)
        ){
            attendanceMessage
        } else {
            clearAttendance(context)
            null
        }
    }

    fun clearAttendance(context: Context) {
        val sessionInstance = PreferenceFactory.getSessionInstance(context)
        sessionInstance.remove(ATTENDANCE_IN_DATE)
        sessionInstance.remove(ATTENDANCE_IN_VALUE)
    }

    fun shouldSyncAttendance(context: Context): Boolean{
        // Always false for the one fixed user id that ProfileHelper checks here.
        if (ProfileHelper.amISanjyVyas(context)) return false
        val isAttendanceMarked = getAttendance(context)
        val attendanceSyncTimeStart = 11
        val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // True when nothing is recorded for today, or at any hour before 11: at 10:00 it returns
        // true even if attendance is marked, and at 14:00 only if it is not. The getAttendance
        // call also clears a stale entry.
        return TextUtils.isEmpty(isAttendanceMarked) || currentHour < attendanceSyncTimeStart
    }

    fun isWorkingDayToday(context: Context): Boolean {
        val calendar = Calendar.getInstance()
        return isWorkingDay(context, calendar)
    }
    fun isWorkingDay(context: Context, calendar: Calendar): Boolean {
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
            calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            return false
        }
        val contact = ProfileHelper.getMyContact(context)
        if (contact == null) {
            return true
        } else {
            val repository = RepositoryFactory.getDevTracerEventRepository(context)
            // Needs the contact's officeLocation to be non-null and to parse as a Short, or this
            // line throws; with no stored contact the day counts as working.
            val isHoliday = repository.isHolidayToday(contact.officeLocation?.toShort()!!)
            return !isHoliday
        }
    }
}
