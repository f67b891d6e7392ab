/*
 * Describes one expertise entry whose id, title, level and update time are all strings that
 * default to empty.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The properties are var, so an instance can be edited in place.
 */
data class ExpertiseModel(
        @SerializedName("expertise_id")
        var id: String = "",
        @SerializedName("expertise_title")
        var title: String = "",
        @SerializedName("expertise_level")
        var level: String = "",
        @SerializedName("updated_on")
        var updatedOn: String = ""
) : Serializable
