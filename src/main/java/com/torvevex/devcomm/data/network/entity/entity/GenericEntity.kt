/*
 * Reads the JSON "values" key of a response into one generic model.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.GenericModel
import com.google.gson.annotations.SerializedName

data class GenericEntity(
        @SerializedName("values")
        val model: GenericModel
) : BaseEntity()
