/*
 * Gson maps user_id and user_name to nullable strings that stay null when absent.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.google.gson.annotations.SerializedName

data class ManagerModel(
    @SerializedName("user_id")
    val id: String? = null,
    @SerializedName("user_name")
    val name: String? = null
)
