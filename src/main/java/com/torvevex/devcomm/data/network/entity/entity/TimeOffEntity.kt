/*
 * Response with optional "attrs" leave info and an optional list of TimeOffModel under "values";
 * both default to null when absent.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.TimeOffModel
import com.google.gson.annotations.SerializedName

data class TimeOffEntity(
        @SerializedName("attrs")
        val timeOffAttrs: TimeOffAttrs? = null,
        val values: ArrayList<TimeOffModel>? = null
):BaseEntity()
{
    /**
     * Written out so the inherited message, status and method appear, which the generated
     * data-class toString would leave out.
     */
    override fun toString(): String {
        return "TimeOffEntity(message=$message, status=$status, method=$method, timeOffAttrs=$timeOffAttrs, values=$values)"
    }
}
