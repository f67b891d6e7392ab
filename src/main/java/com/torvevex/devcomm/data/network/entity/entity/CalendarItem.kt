/*
 * Describes one calendar event with its dates, title and display colors. The JSON id field maps to
 * employeeId, the only mutable field and the only one without a default; officeId defaults to 0
 * and allDay to false.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.google.gson.annotations.SerializedName

data class CalendarItem(
    @SerializedName("id") var employeeId: Long,
    @SerializedName("allDay") val allDay: Boolean = false,
    @SerializedName("backgroundColor") val backgroundColor: String? = null,
    @SerializedName("start") val start: String? = null,
    @SerializedName("end") val end: String? = null,
    @SerializedName("className") val className: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("event") val event: String? = null,
    @SerializedName("textColor") val textColor: String? = null,
    @SerializedName("office_id") val officeId: Short? = 0,
    @SerializedName("leave_type") val leaveType: String? = null
)
