/*
 * Wraps a response whose JSON "values" key holds one calendar object, or null when none is sent.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.google.gson.annotations.SerializedName

data class CalendarResponseEntity(
    @SerializedName("values")
    val values: CalendarEntity? = null
) : BaseEntity()
