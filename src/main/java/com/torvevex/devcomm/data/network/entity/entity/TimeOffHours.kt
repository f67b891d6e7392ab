/*
 * Maps the "timeoff_hours" JSON key to an integer hour count.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.google.gson.annotations.SerializedName

data class TimeOffHours(
        @SerializedName("timeoff_hours")
        val hours: Int
)
