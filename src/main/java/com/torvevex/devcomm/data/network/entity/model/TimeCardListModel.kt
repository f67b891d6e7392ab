/*
 * Gson wrapper that unpacks the "timeCardData" JSON array into a list of TimeCard entities.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.torvevex.devcomm.data.database.entity.TimeCard
import com.google.gson.annotations.SerializedName

data class TimeCardListModel(
    @SerializedName("timeCardData")
    var timeCards: List<TimeCard>
)
