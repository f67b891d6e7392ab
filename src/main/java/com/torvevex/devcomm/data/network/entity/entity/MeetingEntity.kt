/*
 * Response whose JSON "values" object is read as a single Meeting database entity.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.database.entity.Meeting
import com.google.gson.annotations.SerializedName

data class MeetingEntity(
        @SerializedName("values")
        val meeting: Meeting
) : BaseEntity()
