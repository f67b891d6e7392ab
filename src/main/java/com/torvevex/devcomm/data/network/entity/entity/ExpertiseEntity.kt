/*
 * Reads the JSON "values" array of a response into a list of expertise models.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.ExpertiseModel
import com.google.gson.annotations.SerializedName

data class ExpertiseEntity(
    @SerializedName("values")
    val expertise: List<ExpertiseModel>
) : BaseEntity()
