package com.torvevex.devcomm.data.database.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable holds because every field is a Long or String.
 */
data class Project (
    @SerializedName("project_id")
    var id         : Long,
    @SerializedName("projectName")
    val name        : String,
    @SerializedName("projectstatus_id")
    var projectStatusId : String?
    ): Serializable
