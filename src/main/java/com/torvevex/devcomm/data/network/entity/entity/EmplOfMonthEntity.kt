/*
 * Reads the JSON "values" array of a response into the list held in eomList.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.EmplOfMonth
import com.google.gson.annotations.SerializedName

data class EmplOfMonthEntity(
    @SerializedName("values")
    val eomList: List<EmplOfMonth>
) : BaseEntity()
