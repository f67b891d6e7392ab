/*
 * Maps JSON "values" to database NotificationEntity objects, written fully qualified because this
 * class has the same simple name.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.google.gson.annotations.SerializedName

data class NotificationEntity(
        @SerializedName("values")
        val notifications: List<com.torvevex.devcomm.data.database.entity.
        NotificationEntity>
) : BaseEntity()
