/*
 * Response pairing the ProjectListModel under "values" with a nullable "discontinue_status_id"
 * string from the same JSON object.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.ProjectListModel
import com.google.gson.annotations.SerializedName

data class ProjectEntity(
        @SerializedName("values")
        val projects: ProjectListModel
        ,@SerializedName("discontinue_status_id")
        val discontinueStatusId: String?
) : BaseEntity()
