/*
 * Plain holder, not a BaseEntity, mapping the "leave_info" JSON object to a LeaveInfoModel.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.LeaveInfoModel
import com.google.gson.annotations.SerializedName

data class TimeOffAttrs(
        @SerializedName("leave_info")
        val  leaveInfoModel: LeaveInfoModel
)
