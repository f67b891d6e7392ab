/*
 * Groups calendar entries into holidays, leaves, birthdays and anniversaries, each a nullable
 * CalendarItem list; unlike other entities it does not extend BaseEntity.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.google.gson.annotations.SerializedName

data class CalendarEntity(
    @SerializedName("holidays") val holidays: List<CalendarItem>? = null,
    @SerializedName("leaves") val leaves: List<CalendarItem>? = null,
    @SerializedName("birthdays") val birthdays: List<CalendarItem>? = null,
    @SerializedName("anniversary") val anniversary: List<CalendarItem>? = null
)
