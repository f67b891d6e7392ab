/*
 * Holds one time-off request as decoded from JSON, keeping dates, hours and ids as raw strings.
 * Two computed properties parse the stored date strings through CalendarUtils on every access,
 * with no caching. Serializable lets the whole request, including its workflow list and leave
 * info, travel as one object.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.torvevex.devcomm.BuildConfig
import com.torvevex.devcomm.utils.getOffSet
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import org.threeten.bp.LocalDate

/**
 * Every property has a default, so the class can be built with no arguments and absent keys leave
 * nulls or zero.
 */
data class TimeOffModel(
    @SerializedName("action_status")
    val action_status: String? = null,

    @SerializedName("timeoff_id")
    val timeoffId: Long = 0,

    @SerializedName("start_date")
    val startDate: String? = null,

    @SerializedName("end_date")
    val endDate: String? = null,

    @SerializedName("requested_by")
    val requestedBy: Long = 0,

    @SerializedName("details")
    val details: String? = null,

    @SerializedName("hours")
    val hours: String? = null,

    @SerializedName("user_name")
    val user_name: String? = null,

    @SerializedName("tsk_ids")
    val tskIds: String? = null,

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("created_on")
    val createdOn: String? = null,

    @SerializedName("updated_on")
    val updatedOn: String? = null,

    @SerializedName("emp_id")
    val empId: String? = null,

    @SerializedName("office_location")
    val officeLocation: String? = null,

    @SerializedName("tsk_user_id")
    val tskUserId: String? = null,

    @SerializedName("leave_type")
    val leaveType: String? = null,

    @SerializedName("leave_day")
    val leaveDay: Int? = null,

    @SerializedName("workflow")
    val workflow: ArrayList<WorkflowModel>? = null,

    @SerializedName("leave_info")
    var leaveInfo: LeaveInfoModel? = null,

    @SerializedName("cancel_request")
    val cancelRequest: Int? = null,

    @SerializedName("document_file")
    val documentFile: String? = null

) : Serializable {

    /**
     * Lists only some of the fields: action_status, user_name, leaveType, leaveInfo and
     * documentFile are left out of the text.
     */
    override fun toString(): String {
        return "TimeOffModel(" +
            "timeoffId=$timeoffId, " +
            "startDate=$startDate, " +
            "endDate=$endDate, " +
            "requestedBy=$requestedBy, " +
            "details=$details, " +
            "hours=$hours, " +
            "tskIds=$tskIds, " +
            "status=$status, " +
            "createdOn=$createdOn, " +
            "updatedOn=$updatedOn, " +
            "empId=$empId, " +
            "officeLocation=$officeLocation, " +
            "tskUserId=$tskUserId, " +
            "leaveDay=$leaveDay, " +
            "workflow=$workflow, " +
            "cancelRequest=$cancelRequest" +
            ")"
    }

    /**
     * Parses startDate with the year-month-day pattern and throws NullPointerException when
     * startDate is null.
     */
    val startDate_2: LocalDate get() {
        val format = CalendarUtils.parse(startDate!!, CalendarUtils.yyyyMMddFormat)
        return CalendarUtils.toLocalDate(format.time)
    }

    /**
     * Parses createdOn with the date-time pattern, and also throws when createdOn is null.
     */
    val createdOn_2: Calendar get() {
        val date = CalendarUtils.parse(createdOn!!, CalendarUtils.yyyyMMddHHmmssFormat)

        val cal = Calendar.getInstance()
        cal.time = date

        // Debug builds return the parsed time as is, with no shift applied.
        if (BuildConfig.BUILD_TYPE == "debug") {
            return cal
        }

        var timeZone = TimeZone.getDefault()
        cal.add(Calendar.MILLISECOND, timeZone.getOffSet().toInt())
        // Six hours is 21,600,000 ms, which fits the Int that Calendar.add takes. For example, an
        // offset of 3,600,000 ms plus this moves 10:00 to 17:00.
        val sixHoursAddition = TimeUnit.HOURS.toMillis(6).toInt()

        cal.add(Calendar.MILLISECOND, sixHoursAddition)
        return cal
    }
}
