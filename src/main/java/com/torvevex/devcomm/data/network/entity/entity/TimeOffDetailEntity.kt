/*
 * Response reading a single TimeOffModel from "values", whereas TimeOffEntity reads a list.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.TimeOffModel
import com.google.gson.annotations.SerializedName

data class TimeOffDetailEntity(
        @SerializedName("values")
        val timeOffModel: TimeOffModel
) : BaseEntity()
