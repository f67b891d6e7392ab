/*
 * Gson-mapped, serializable task record that pairs a numeric id with a title and short name read
 * from JSON keys.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TaskModel(@SerializedName("task_id") var id: Long,
                     @SerializedName("task_title") var title: String,
                     @SerializedName("task_short_name") var shortName: String) : Serializable
