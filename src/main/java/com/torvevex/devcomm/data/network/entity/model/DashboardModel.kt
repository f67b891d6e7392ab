/*
 * Carries dashboard values parsed by Gson. The meetings field has no SerializedName, so its JSON
 * key is the property name itself.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.google.gson.annotations.SerializedName

data class DashboardModel(
        val meetings: String,
        @SerializedName("leave_info")
        val leaveInfo: LeaveInfoModel,
        @SerializedName("time_off")
        val timeOff: String,
        @SerializedName("time_tracker")
        val timeTracker: String
) {
    /**
     * Quotes the three string fields, while leaveInfo prints through LeaveInfoModel's own
     * toString.
     */
    override fun toString(): String {
        return "DashboardModel(meetings='$meetings', leaveInfo=$leaveInfo, timeOff='$timeOff', timeTracker='$timeTracker')"
    }
}
