/*
 * Response whose JSON "values" object is read into a TimeCardListModel, alongside the inherited
 * BaseEntity fields.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.TimeCardListModel
import com.google.gson.annotations.SerializedName

data class TimeCardEntity(
        @SerializedName("values")
        val timeCardModel: TimeCardListModel
) : BaseEntity()
