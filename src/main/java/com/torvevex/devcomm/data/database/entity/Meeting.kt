/*
 * Holds a meeting both as a Room row in the meeting table and as a Gson-mapped payload, and
 * derives local times from its start string. Each time a local time is read, the start string is
 * parsed into a new Calendar and shifted by the default time zone's offset. The end is that local
 * start plus the duration, which is kept in hours.
 */
package com.torvevex.devcomm.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.getOffSet
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

/**
 * Meeting entity class
 */
@Entity(tableName = "meeting")
class Meeting : Comparable<Meeting>, Serializable {
    @PrimaryKey
    @SerializedName("meeting_id")
    var id: Long = 0
    @ColumnInfo(name = "created_by")
    @SerializedName("created_by")
    var createdBy: Long = 0
    @ColumnInfo(name = "project_id")
    @SerializedName("project_id")
    var projectId: Long = 0
    @ColumnInfo(name = "project_name")
    @SerializedName("project_name")
    var projectName: String? = null
    @ColumnInfo(name = "task_id")
    @SerializedName("task_id")
    var taskId: Long = 0
    @ColumnInfo(name = "task_title")
    @SerializedName("task_name")
    var taskTitle: String? = null
    @SerializedName("location")
    var location: String? = null
    @SerializedName("purpose")
    var purpose: String? = null
    @SerializedName("agenda")
    var agenda: String? = null
    @SerializedName("duration")
    var duration = 0f
    @SerializedName("timezone")
    var timezone: String? = null
    @ColumnInfo(name = "start_time")
    @SerializedName("start_time")
    var startTime = ""
    /**
     * Room does not store this list in the meeting table, so a meeting read back from the database
     * starts with an empty list until members are set again.
     */
    @Ignore
    @SerializedName("members")
    var members: List<MeetingMember> = ArrayList()

    /**
     * Compares the raw start strings character by character, so the sort order follows the text as
     * stored, not a parsed date.
     */
    override fun compareTo(other: Meeting): Int {
        return startTime.compareTo(other.startTime)
    }

    /**
     * A new Calendar is built on every read, so a caller changing the returned value does not
     * change the meeting or later reads.
     */
    val localStartTime: Calendar get() {
        val startTime = startTimeCalendar()
        val timeZone = TimeZone.getDefault()
        startTime.add(Calendar.MILLISECOND, timeZone.getOffSet())
        return startTime
    }

    val localEndTime: Calendar get() {
        val startTime = localStartTime
        startTime.add(Calendar.MILLISECOND, durationInMillis.toInt())
        return startTime
    }

    private fun startTimeCalendar(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.time = CalendarUtils.parse(startTime, CalendarUtils.yyyyMMddHHmmssFormat)
        return calendar
    }

    fun getFormattedLocalDateTime(format: String): String = CalendarUtils.format(localStartTime.time, format)

    /**
     * Turns hours into milliseconds; for example, a duration of 1.5 gives 1.5 × 3600 × 1000 =
     * 5,400,000.
     */
    val durationInMillis: Long
        get() = (duration * 3600 * 1000).toLong()
}
