/*
 * Gson-mapped, Serializable record of one user's workflow entry: user id, name, image, status,
 * optional details, and creation and update times kept as raw strings. getCreatedOn and
 * getUpdatedOn turn those strings into Calendars by the same steps. They parse the text, then
 * shift the result, except in debug builds.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.torvevex.devcomm.BuildConfig
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.getOffSet
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

data class WorkflowModel (

    @SerializedName("user_id")
    val userId : Long=0,

    @SerializedName("user_name")
    val userName : String?=null,

    @SerializedName("status")
    val status : String?=null,

    // This will have details if any
    @SerializedName("details")
    val details : String?=null,

    @SerializedName("user_image")
    val userImage : String?=null,

    @SerializedName("created_on")
    val created_on : String?=null,

    @SerializedName("updated_on")
    val updated_on : String?=null


) : Serializable {
    /**
     * Parses created_on with CalendarUtils' yyyyMMddHHmmss format, and created_on must be non-null
     * or the !! throws. Debug builds return the parsed time unchanged. Other builds add the
     * default time zone's getOffSet value plus six hours (21,600,000 ms), so 10:00 with a zero
     * offset becomes 16:00.
     */
    fun getCreatedOn(): Calendar {
        val parseDate = CalendarUtils.parse(created_on!!, CalendarUtils.yyyyMMddHHmmssFormat)
        val calendar = Calendar.getInstance()
        calendar.time = parseDate

        if (BuildConfig.BUILD_TYPE == "debug") {
            return calendar
        }
        calendar.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffSet())
        val time = TimeUnit.HOURS.toMillis(6).toInt() //6 is the time in Hr
        calendar.add(Calendar.MILLISECOND, time)

        return calendar

    }


    /**
     * Same parse and shift as getCreatedOn, applied to updated_on, which must likewise be
     * non-null.
     */
    fun getUpdatedOn(): Calendar {
        val parseDate = CalendarUtils.parse(updated_on!!, CalendarUtils.yyyyMMddHHmmssFormat)
        val calendar = Calendar.getInstance()
        calendar.time = parseDate

        if (BuildConfig.BUILD_TYPE == "debug") {
            return calendar
        }
        calendar.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffSet())
        val time = TimeUnit.HOURS.toMillis(6).toInt() //6 is the time in Hr
        calendar.add(Calendar.MILLISECOND, time)

        return calendar
    }



    /**
     * Shows only name, status and details, leaving out id, image and both timestamps.
     */
    override fun toString(): String {
        return "WorkflowModel(userName=$userName, status=$status, details=$details)"
    }


}
