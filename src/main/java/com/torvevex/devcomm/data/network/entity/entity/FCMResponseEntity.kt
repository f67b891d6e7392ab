/*
 * Parses the reply to a multicast push send into overall success and failure counts plus a list of
 * per-target results. "multicast_id" maps to multicastId, while canonical_ids keeps its raw JSON
 * name because it has no annotation.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.FCMResultModel
import com.google.gson.annotations.SerializedName

data class FCMResponseEntity(
    @SerializedName("multicast_id")
    val multicastId: Long,
    val success: Int,
    val failure: Int,
    val canonical_ids: Int,
    @SerializedName("results")
    val results: List<FCMResultModel>
)
