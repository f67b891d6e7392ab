/*
 * Reads the JSON "values" key of a response into one leave information model.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.LeaveInfoModel
import com.google.gson.annotations.SerializedName

data class LeaveInfoEntity(
    @SerializedName("values")
    val leaveInfo: LeaveInfoModel
) : BaseEntity()
