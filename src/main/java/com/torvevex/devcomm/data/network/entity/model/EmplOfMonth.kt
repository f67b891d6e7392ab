/*
 * Holds one employee-of-the-month nomination: the month, the nominee's id, name and image,
 * comments, and who nominated and elected them.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only nominatedBy is nullable. The nominee and comments fields have no SerializedName, so their
 * JSON keys match the property names.
 */
data class EmplOfMonth(
        @SerializedName("eom_id")
        val id: Long,
        @SerializedName("nomination_month")
        val nominationMonth: String,
        @SerializedName("nominated_by")
        val nominatedBy: String?,
        @Expose
        val nominee: Long = 0,
        @SerializedName("nominee_name")
        val nomineeName: String,
        @SerializedName("nominee_image")
        val nomineeImage: String,
        @Expose
        val comments: String,
        @SerializedName("elected_by")
        val electedBy: Long = 0
) : Serializable
