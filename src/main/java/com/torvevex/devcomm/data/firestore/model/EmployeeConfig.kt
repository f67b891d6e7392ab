/*
 * Gson model listing freelancer ids, defaulting to an empty list.
 */
package com.torvevex.devcomm.data.firestore.model

import com.google.gson.annotations.SerializedName

class EmployeeConfig {
    @SerializedName("freelancers")
    val freelancers: List<Long> = emptyList()
}
