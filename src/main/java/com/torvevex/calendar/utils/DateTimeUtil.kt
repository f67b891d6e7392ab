/*
 * Converts a java.util.Calendar into a ThreeTen LocalDate and formats LocalDate values with a
 * pattern string, such as the month-and-year pattern kept as a constant.
 */
package com.torvevex.calendar.utils

import java.util.Calendar

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

object DateTimeUtil {

    const val MMMM_yyyy = "MMMM yyyy"

    fun format(format: String, date: LocalDate) : String {
        return date.format(DateTimeFormatter.ofPattern(format))
    }

    /**
     * Only the epoch milliseconds are read, and they are placed in the device default zone, so the
     * Calendar's own time zone setting has no effect on the result.
     */
    fun getLocalDate(calendar: Calendar) : LocalDate {
        return LocalDateTime.ofInstant(
            Instant.ofEpochMilli(calendar.timeInMillis),
            ZoneId.systemDefault()
        ).toLocalDate()
    }
}
