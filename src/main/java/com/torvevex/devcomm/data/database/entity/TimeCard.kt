package com.torvevex.devcomm.data.database.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The JSON keys mix snake_case and camelCase, so each annotation must match the server key
 * exactly. emp_id, employee_id and tsk_user_id are separate keys that fill separate fields. The
 * hours arrive as strings and need parsing before any arithmetic.
 */
data class TimeCard(
    @SerializedName("task_id")
    var taskId: Long,
    @SerializedName("emp_id")
    var empId: Long,
    @SerializedName("employee_id")
    var employeeId: Long,
    @SerializedName("tsk_user_id")
    var tskUserId: Long,
    @SerializedName("project_id")
    var projectId: Long,
    @SerializedName("clientId")
    var clientId: Long,
    @SerializedName("empname")
    var empName: String,
    @SerializedName("task_no")
    var taskNo: String?,
    @SerializedName("taskIssue")
    var taskIssue: String,
    @SerializedName("taskDescription")
    var taskDescription: String,
    @SerializedName("taskHours")
    var taskHours: String,
    @SerializedName("trackertask_id")
    var trackertaskId: Long,
    @SerializedName("billableHours")
    var billableHours: String?,
    @SerializedName("taskDate")
    var taskDate: String,
    @SerializedName("billcomment")
    var billcomment: String?,
    @SerializedName("clientname")
    var clientname: String,
    @SerializedName("prjname")
    var projectName: String,
    @SerializedName("taskTitle")
    var taskTitle: String,
    @SerializedName("taskStatus")
    var taskStatus: String

) : Serializable
