/*
 * Response whose JSON "values" array is read straight into a list of Meeting database entities.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.database.entity.Meeting
import com.google.gson.annotations.SerializedName

data class MeetingListEntity(
        @SerializedName("values")
        val meetings: List<Meeting>
) : BaseEntity()
