/*
 * Response reading a TaskListModel from "values" and a client name from the "client_name" key of
 * the same JSON object.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.TaskListModel
import com.google.gson.annotations.SerializedName

data class TaskEntity(
        @SerializedName("values")
        val taskListModel: TaskListModel,
        @SerializedName("client_name")
        val clientName: String
) : BaseEntity()
