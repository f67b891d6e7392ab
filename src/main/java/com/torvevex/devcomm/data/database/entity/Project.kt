/*
 * Holds a project both as a Room row in projects and as a Gson object, and is Serializable for
 * Java serialization.
 */
package com.torvevex.devcomm.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The key column is projectId but the JSON key is project_id, and name cannot be reassigned.
 */
@Entity(tableName = "projects")
data class Project (
    @PrimaryKey
    @ColumnInfo(name = "projectId")
    @SerializedName("project_id")
    var id         : Long,
    @SerializedName("projectName")
    val name        : String,
    @SerializedName("projectstatus_id")
    var projectStatusId : String?
    ): Serializable
