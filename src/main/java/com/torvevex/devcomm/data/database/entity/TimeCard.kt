/*
 * Describes one time-card task entry that Gson parses from JSON and Room stores, using separate
 * names for each side: SerializedName gives the JSON key and ColumnInfo gives the column. The two
 * names differ for several fields, so changing a key or a column means editing only its own
 * annotation. Hours and the task date are kept as unparsed strings.
 */
package com.torvevex.devcomm.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * No tableName is set, so Room names the table after the class, TimeCard. task_id is the only
 * primary key and has no autoGenerate, so there is one row per task id and two entries with the
 * same id cannot both be stored. Some names differ between sides: the JSON key tsk_user_id goes to
 * column task_user_id, prjname to project_name, and empname to emp_name.
 */
@Entity
data class TimeCard(
    @SerializedName("task_id")
    @PrimaryKey
    @ColumnInfo(name = "task_id")
    var taskId: Long,
    @SerializedName("emp_id")
    @ColumnInfo(name = "emp_id")
    var empId: Long,
    @SerializedName("employee_id")
    @ColumnInfo(name = "employee_id")
    var employeeId: Long,
    @SerializedName("tsk_user_id")
    @ColumnInfo(name = "task_user_id")
    var tskUserId: Long,
    @SerializedName("project_id")
    @ColumnInfo(name = "project_id")
    var projectId: Long,
    @SerializedName("clientId")
    @ColumnInfo(name = "client_id")
    var clientId: Long,
    @SerializedName("empname")
    @ColumnInfo(name = "emp_name")
    var empName: String,
    @SerializedName("task_no")
    @ColumnInfo(name = "task_no")
    var taskNo: String?,
    @SerializedName("taskIssue")
    @ColumnInfo(name = "task_issue")
    var taskIssue: String,
    @SerializedName("taskDescription")
    @ColumnInfo(name = "task_description")
    var taskDescription: String,
    @SerializedName("taskHours")
    @ColumnInfo(name = "task_hours")
    var taskHours: String,
    @SerializedName("trackertask_id")
    @ColumnInfo(name = "tracker_task_id")
    var trackertaskId: Long,
    @SerializedName("billableHours")
    @ColumnInfo(name = "billable_hours")
    var billableHours: String?,
    @SerializedName("taskDate")
    @ColumnInfo(name = "task_date")
    var taskDate: String,
    @SerializedName("billcomment")
    @ColumnInfo(name = "bill_comment")
    var billcomment: String?,
    @SerializedName("clientname")
    @ColumnInfo(name = "client_name")
    var clientname: String,
    @SerializedName("prjname")
    @ColumnInfo(name = "project_name")
    var projectName: String,
    @SerializedName("taskTitle")
    @ColumnInfo(name = "task_title")
    var taskTitle: String,
    @SerializedName("taskStatus")
    @ColumnInfo(name = "task_status")
    var taskStatus: String

) : Serializable
