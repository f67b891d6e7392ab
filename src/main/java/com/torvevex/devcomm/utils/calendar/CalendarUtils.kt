/*
 * Provides date and time helpers as one stateless object: string conversion through
 * SimpleDateFormat, midnight and year-boundary Calendar builders, ThreeTen LocalDate conversion,
 * and readable labels for hours and date ranges. Each helper builds its own formatter or Calendar,
 * so no formatter state is shared between calls. Most of them read or write strings in the pattern
 * constants at the end of the object. Unless a zone is passed in, results depend on the device
 * default time zone through Calendar.getInstance, SimpleDateFormat or ZoneId.systemDefault.
 */
package com.torvevex.devcomm.utils.calendar

import com.torvevex.devcomm.utils.getOffSet
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.floor
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

@Suppress("NAME_SHADOWING")
object CalendarUtils {

    /**
     * Zeros the time fields of both calendars in place, so a caller's passed calendars are
     * changed. The result is whole days from currentDate to selectedDate, positive when
     * selectedDate is later. Adding each zone offset compares local wall times, so a span crossing
     * a daylight-saving change still counts 48 hours as 2 days rather than truncating 47 hours to
     * 1.
     */
    fun dateDifference(selectedDate: Calendar, currentDate: Calendar = Calendar.getInstance()): Long? {

        currentDate[Calendar.HOUR_OF_DAY] = 0
        currentDate[Calendar.MINUTE] = 0
        currentDate[Calendar.SECOND] = 0
        currentDate[Calendar.MILLISECOND] = 0

        selectedDate[Calendar.HOUR_OF_DAY] = 0
        selectedDate[Calendar.MINUTE] = 0
        selectedDate[Calendar.SECOND] = 0
        selectedDate[Calendar.MILLISECOND] = 0


        return TimeUnit.MILLISECONDS.toDays(
            (abs(selectedDate.timeInMillis) + selectedDate.timeZone.getOffset(selectedDate.timeInMillis)) -
                (abs(currentDate.timeInMillis) + currentDate.timeZone.getOffset(currentDate.timeInMillis))
        )
    }

    /**
     * Parses date with ipFormat and re-renders it with opFormat, e.g. ("yyyy-MM-dd", "2023-05-02",
     * "MMM") gives "May". US locale keeps month and weekday names English. An unparseable input
     * throws ParseException.
     */
    fun format(ipFormat: String, date: String, opFormat: String): String {
        val ipFormatter = SimpleDateFormat(
            ipFormat,
            Locale.US
        )
        val d = ipFormatter.parse(date)
        val opFormatter = SimpleDateFormat(
            opFormat,
            Locale.US
        )
        return opFormatter.format(d)
    }

    /**
     * @param date   : Date class object
     * @param format : Output Format
     * @param timezone:TimeZone object
     * @return formatted date
     */
    fun format(date: Date, format: String, timezone: TimeZone): String {
        val format = SimpleDateFormat(
            format,
            Locale.US
        )
        // Without this, output shows wall time in the device default zone.
        format.timeZone = timezone
        return format.format(date)
    }

    /**
     * @param date   : Date class object
     * @param format : Output Format
     * @return formatted date
     */
    fun format(date: Date, format: String): String {
        val format = SimpleDateFormat(
            format,
            Locale.US
        )
        return format.format(date)
    }

    /**
     * @param format : Output String Format of DateTime
     * @return Formatted String of Current DateTime
     */
    fun format(format: String): String {
        return format(Date(), format)
    }

    /**
     * @param date   : Date  String
     * @param format : Input String Format
     * @return parsed Date in java.util.Date Format
     */
    fun parse(date: String, format: String): Date {
        val format = SimpleDateFormat(
            format,
            Locale.US
        )
        // The text is read as wall time in the device default zone.
        return format.parse(date)
    }

    /**
     * @param date   : Date  String
     * @param format : Input String Format
     * @return parsed Date in java.util.Date Format
     */
    fun parse(date: String, format: String, timezone: String): Date {
        val format = SimpleDateFormat(
            format,
            Locale.US
        )
        // TimeZone.getTimeZone falls back to GMT for an unknown ID, so a misspelled ID parses as
        // GMT without an error.
        format.timeZone = TimeZone.getTimeZone(timezone)
        return format.parse(date)
    }

    val UTCDate: Date
        get() = getDate("UTC")

    /**
     * Calendar.time yields a Date, which holds only the current instant; the zone set on the
     * calendar does not enter that value.
     */
    fun getDate(timezone: String): Date {
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone(timezone)
        return calendar.time
    }

    fun isFutureDate(dateTime:String?): Boolean {
        // As the negation of isPastDate, a null string also counts as future.
        return !isPastDate(dateTime)
    }
    fun isPastDate(dateTime:String?): Boolean {
        // A null string is treated as not past.
        if (dateTime == null) return false
        // Expects "yyyy-MM-dd HH:mm:ss" in the default zone; any other shape throws
        // ParseException.
        val inputDate = parse(dateTime, yyyyMMddHHmmssFormat)
       return inputDate.before(Date())
    }


    /**
     * @param timestamp Milliseconds.
     */
    fun isToday(timestamp: Long): Boolean {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timestamp

        val today = Calendar.getInstance()
        // Year, month and day are compared in the default zone, so the same timestamp can be today
        // on one device and yesterday on another.
        return cal[Calendar.YEAR] == today[Calendar.YEAR]
                && cal[Calendar.MONTH] == today[Calendar.MONTH]
                && cal[Calendar.DATE] == today[Calendar.DATE]
    }

    fun formatHours(taskHours: Float): String {
        // Always two decimals: 1.5f gives "1.50". DecimalFormat uses the default locale's symbols,
        // so some locales print a comma.
        val format = DecimalFormat("0.00")
        return format.format(taskHours)
    }

    /**
     * 1.0 gives "1.0 Hour", 1.5 gives "1.5 Hours", 0.5 gives "30 Minutes". Below one hour, minutes
     * are truncated and 0 or 1 takes the singular "Minute".
     */
    fun formatMeetingHours(hours: Float) = hours.toDouble().run {
        val wholeHours: Long = floor(this).toLong()
        val minutes = ((this - wholeHours) * 60).toLong()

        when {
            wholeHours == 1L && minutes == 0L -> "$wholeHours.0 Hour"
            wholeHours >= 1L -> "$hours Hours"
            minutes > 1L -> "$minutes Minutes"
            else -> "$minutes Minute"
        }
    }

    fun getPast2MonthsDate(): String {
        val calendar = Calendar.getInstance()
        // Calendar.add clamps the day: April 30 moved back two months becomes the last day of
        // February.
        calendar.add(Calendar.MONTH, -2)
        return format(calendar.time, yyyyMMddFormat)
    }
fun getNextYearDate(): String {
        val calendar = Calendar.getInstance()
       // A February 29 moved forward one year becomes February 28.
       calendar.add(Calendar.YEAR,1)
        return format(calendar.time, yyyyMMddFormat)
    }


    /**
     * "1.5" gives 1 hour plus 30 minutes, 5,400,000 ms. Leftover seconds are dropped, and a
     * non-numeric string throws NumberFormatException.
     */
    fun parseMeetingHours(hours: String) = hours.toDouble().run {
        val wholeHours: Long = floor(this).toLong()
        val minutes = ((this - wholeHours) * 60).toLong()
       TimeUnit.HOURS.toMillis(wholeHours) + TimeUnit.MINUTES.toMillis(minutes)
    }


    fun getCurrentTimeInUTC(): Date {
        // Get Calendar instance with current time
        val cal: Calendar = Calendar.getInstance()

        // Set the calendar's TimeZone to UTC
        cal.timeZone = TimeZone.getTimeZone("UTC")

        // Changing the calendar's zone does not change timeInMillis, so the subtraction below is
        // the only step that moves the result away from now.
        val currentTime: Long = cal.timeInMillis
        val defaultTimeZone  =  TimeZone.getDefault()
       cal.timeInMillis = currentTime - defaultTimeZone.getOffSet()

        return cal.time
    }

    fun getYearStartCalendar(): Calendar {
        val calendar = getDayCalendar()
        calendar[Calendar.MONTH] = Calendar.JANUARY
        calendar[Calendar.DATE] = 1
        return calendar
    }

    /**
     * Milliseconds stay 0 from getDayCalendar, so the final 999 ms of the year fall after this
     * calendar.
     */
    fun getYearEndCalendar(): Calendar {
        val calendar = getDayCalendar()
        calendar[Calendar.MONTH] = Calendar.DECEMBER
        calendar[Calendar.DATE] = 31
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        return calendar
    }

    // calendar for zero time
    fun getDayCalendar(timeMillis: Long = 0): Calendar {
        // Zero means "now", so the epoch instant itself cannot be requested; either way the result
        // is midnight of that day in the default zone.
        val calendar = Calendar.getInstance()

        if (timeMillis != 0L) calendar.timeInMillis = timeMillis

        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        return calendar
    }

    fun toCalendar(date: LocalDate): Calendar {
        // Time of day stays at the current time. All three fields are set before the calendar
        // recomputes, and a LocalDate day is always valid for its month, so no lenient rollover
        // occurs.
        val calendar = Calendar.getInstance()
        calendar[Calendar.DATE] = date.dayOfMonth
        calendar[Calendar.MONTH] = date.monthValue - 1
        calendar[Calendar.YEAR] = date.year
        return calendar
    }

    fun toCalendar(strDate: String, dateFormat: String): Calendar {
        // No locale is passed, so month or weekday text must match the device language. A failed
        // parse throws ParseException.
        val sdf = SimpleDateFormat(dateFormat)
        val date = sdf.parse(strDate)
        return Calendar.getInstance().apply {
            time = date
        }
    }

    fun toLocalDate(millis: Long): LocalDate {
        val instant = Instant.ofEpochMilli(millis)
        // Epoch 0 becomes 1970-01-01 in zones at or east of UTC and 1969-12-31 west of it.
        return instant.atZone(ZoneId.systemDefault()).toLocalDate()
    }

    fun getYearDifference(millis: Long): String {
        val date = toLocalDate(millis)
        val today = LocalDate.now()
        // Only year numbers are compared: December 31 seen on January 1 gives "1 Year Ago", and
        // any date in the current year gives "Today".
        val year = today.year - date.year


        return when (year) {
            0 -> "Today"
            1 -> "1 Year Ago"
            else -> "$year Years Ago"
        }
    }


    @Throws(ParseException::class)
    fun getTimeMilli(strDate: String) = strDate.run {
        // Parses in the default locale and zone; the @Throws above lets Java callers see the
        // ParseException.
        val sdf = SimpleDateFormat(yyyyMMddHHmmssFormat)
        val date = sdf.parse(this)
        date.time
    }

    fun getServerFormat(date: Calendar) = date.run {
        // The formatter uses the default zone, not the calendar's own zone, so a calendar in
        // another zone can print a different day.
        val sdf = SimpleDateFormat(yyyyMMddFormat, Locale.US)
        sdf.format(this.time)
    }

    /**
     * Dates are "yyyy-MM-dd". Within one month, 2023-05-02 to 2023-05-04 gives "Tuesday, May 2 -
     * 4". Across months, 2023-05-31 to 2023-06-02 gives "Wednesday, May 31 - Jun 2". Equal days
     * give just "Tuesday, May 2". Across years the end has its year: 2025-12-30 to 2026-01-02 gives
     * "Tuesday, Dec 30 - Jan 2, 2026".
     */
    fun getFormattedLeaveDuration(startDate: String, endDate: String): String {

        val startYear = format(yyyyMMddFormat, startDate, yyyyFormat)
        val endYear = format(yyyyMMddFormat, endDate, yyyyFormat)

        val startMonth = format(yyyyMMddFormat, startDate, MMM_ONLY)
        val endMonth = format(yyyyMMddFormat, endDate, MMM_ONLY)


        // Month abbreviation and year strings are compared, so one month is matched only when both
        // agree. The first malformed date throws ParseException.
        return if (startMonth == endMonth && startYear == endYear) {
            val startDay = format(yyyyMMddFormat, startDate, D_ONLY)
            val endDay = format(yyyyMMddFormat, endDate, D_ONLY)
            // Equal day numbers within one month mean a single day.
            if (startDay == endDay) format(
                yyyyMMddFormat,
                startDate,
                EMMMD
            ) else "${format(yyyyMMddFormat, startDate, EMMMD)} - ${format(yyyyMMddFormat, endDate, D_ONLY)}"
        } else "${format(yyyyMMddFormat, startDate, EMMMD)} - ${format(yyyyMMddFormat, endDate, if (startYear == endYear) MMMdFormat else MMMdyyyyFormat)}"
    }

    val yyyyFormat = "yyyy"

    val MMMMdFormat = "MMMM d"

    val MMMdFormat = "MMM d"

    val MMM_ONLY = "MMM"

    val D_ONLY = "d"

    val DMMMFormat = "d MMM"

    val MMMdyyyyFormat = "MMM d, yyyy"

    val MMMMdyyyyFormat = "MMMM d, yyyy"

    val mddyyyyFormat = "M/dd/yyyy"

    /**
     * Shape used by getServerFormat, the past and next-year dates and getFormattedLeaveDuration.
     */
    val yyyyMMddFormat = "yyyy-MM-dd"

    /**
     * 12-hour clock with an AM/PM marker, e.g. "09:05:00 PM".
     */
    val HHmmssFormat = "hh:mm:ss a"

    /**
     * Shape read by isPastDate and getTimeMilli.
     */
    val yyyyMMddHHmmssFormat = "yyyy-MM-dd HH:mm:ss"

    val yyyyMMddHHmmssSSSFormat = "yyyy-MM-dd HH:mm:ss SSS"

    /**
     * The quoted '\n' inserts a literal line break, e.g. "05" over "May".
     */
    val ddMMMFormat = "dd'\n'MMM"

    val hhmmFormat = "hh:mm'\n'a"

    val MMMMddyyyy_hhmmaFormat = "MMMM dd, yyyy hh:mm a"

    val MMMddyyyy_HHmmFormat = "MMM dd, yyyy HH:mm"

    /**
     * H and m are not zero-padded: "May 2, 2023 9:5".
     */
    val MMMdyyyy_HmFormat = "MMM d, yyyy H:m"

    val MMMddyyyyFormat = "MMM dd, yyyy"

    val MMdd = "MM-dd"

    val MMddyyyy = "MM/dd/yyyy"

    val dMMMyyyy = "d MMM yyyy"

    val ddMMyyyy_HH_mm_ss = "dd/MM/yyyy HH:mm:ss"

    /**
     * EEEE prints the full weekday name, e.g. "Tuesday".
     */
    val EMMMD = "EEEE, MMM d"


}
