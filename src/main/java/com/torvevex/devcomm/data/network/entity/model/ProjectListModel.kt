/*
 * Wraps the projectList JSON array, which Gson parses straight into database Project entities.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.torvevex.devcomm.data.database.entity.Project
import com.google.gson.annotations.SerializedName

data class ProjectListModel(
    @SerializedName("projectList")
    var projectList: List<Project>
)
