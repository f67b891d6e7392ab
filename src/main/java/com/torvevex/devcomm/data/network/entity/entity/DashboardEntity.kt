/*
 * Reads the JSON "values" key of a response into a single dashboard model.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.DashboardModel
import com.google.gson.annotations.SerializedName

data class DashboardEntity(
        @SerializedName("values")
        val dashboardData: DashboardModel
) : BaseEntity()
