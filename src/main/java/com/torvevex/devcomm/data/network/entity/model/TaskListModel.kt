/*
 * Wraps the taskList JSON array, with Gson parsing each element into a TaskModel.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.google.gson.annotations.SerializedName

data class TaskListModel(
    @SerializedName("taskList")
    var taskList: List<TaskModel>
)
