/*
 * Derives display values for employees: a status colour from how long ago the app user was last
 * active, whether a contact's birthday or hire anniversary falls on today's month and day, and a
 * multi-line text dump of app user details. Timestamps come from getLastAccessUTCTimestamp, and
 * dates pass through CalendarUtils formatting.
 */
package com.torvevex.devcomm.constants

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.firestore.model.AppUserModel
import com.torvevex.devcomm.utils.calendar.CalendarUtils

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

object EmployeeConstant {

    fun getEmployeeActiveStatusColor(appUserModel: AppUserModel?): Int {
        // A null model skips the checks and returns the darker grey.
        appUserModel?.let {
            val nowCalendar = Calendar.getInstance()
            val now = nowCalendar.timeInMillis
            val timeAgo = now - appUserModel.getLastAccessUTCTimestamp()
            // Bounds are inclusive and checked from the smallest: 3 days ago is past 2 but within
            // 5, giving orange; a last access in the future gives a negative gap and so green.
            return when {
                TimeUnit.DAYS.toMillis(2) >= timeAgo -> {
                    R.color.green_500
                }
                TimeUnit.DAYS.toMillis(5) >= timeAgo -> {
                    R.color.orange_500
                }
                TimeUnit.DAYS.toMillis(10) >= timeAgo -> {
                    R.color.red_500
                }
                else -> {
                    R.color.grey_500
                }
            }
        } ?: return R.color.grey_800
    }

    fun isBirthdayToday(contact: Contact?): Boolean {
        contact?.birthDate?.let {
            // Only month and day are compared, so the birth year is ignored; a null contact or
            // birth date returns false.
            val formattedBirthdate = CalendarUtils.format(
                CalendarUtils.yyyyMMddFormat, it, CalendarUtils.MMdd
            )
            val today = CalendarUtils.format(CalendarUtils.MMdd)
            return formattedBirthdate == today
        }
        return false
    }

    fun isWorkAnniversaryToday(contact: Contact?): Boolean {
        contact?.hireDate?.let {
            // This uses the same month-day check as for birthdays, applied to the hire date.
            val formattedAnniversaryDate = CalendarUtils.format(
                CalendarUtils.yyyyMMddFormat, it, CalendarUtils.MMdd
            )
            val today = CalendarUtils.format(CalendarUtils.MMdd)
            return formattedAnniversaryDate == today
        }
        return false
    }

    fun getAppUserModelInfo(model: AppUserModel): String {
        // Every entry begins with a newline, so the text starts with a blank line; the timezone
        // entry is added only when an offset is present.
        val info = StringBuilder()
        info.append("\n")
        info.append("Id: ")
        info.append(model.id)
        info.append("\n")
        info.append("App Info: ")
        info.append(model.appInfo)
        info.append("\n")
        info.append("Hardware Info: ")
        info.append(model.hardware)
        info.append("\n")
        info.append("Software Info: ")
        info.append(model.software)
        info.append("\n")
        info.append("Developer Mode: ")
        info.append(model.isDeveloper())
        info.append("\n")
        info.append("Developer Platform: ")
        info.append(model.developerPlatform + " | " + model.developerPlatformType)
        info.append("\n")
        info.append("Last Access Time: ")
        val lastAccessUTCTimestamp = Date(model.getLastAccessUTCTimestamp())
        info.append(CalendarUtils.format(lastAccessUTCTimestamp, CalendarUtils.yyyyMMddHHmmssFormat))
        val mTimezoneOffset = model.timezoneOffset
        mTimezoneOffset?.let {
            info.append("\n")
            info.append("Timezone Offset: ")
            info.append(toHHMM(mTimezoneOffset.toLong()))
        }
        return info.toString()
    }

    // Formats a millisecond offset as hours:minutes, prefixing positive hours with "+"
    private fun toHHMM(milliseconds: Long): String? {
        // Converts to seconds, then takes minutes within the hour and hours within the day:
        // 19800000 ms gives 19800 s, minute 30 and hour 5, so "+5:30"; -12600000 gives minute -30
        // and hour -3, and abs makes it "-3:30".
        var tz = milliseconds
        val hours: Long
        tz /= 1000
        val minutes: Long = 60
        val minute = tz / minutes % minutes
        hours = tz / (minutes * minutes) % 24
        // A zero hour gets no sign.
        return if (hours > 0) {
            String.format("+%d:%02d", hours, Math.abs(minute))
        } else {
            String.format("%d:%02d", hours, Math.abs(minute))
        }
    }
}
