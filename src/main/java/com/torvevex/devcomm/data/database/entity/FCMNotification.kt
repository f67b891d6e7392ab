package com.torvevex.devcomm.data.database.entity

import com.google.gson.annotations.SerializedName

/**
 * Custom notification in FCM
 */
data class FCMNotification(
        var id: Long,
        @SerializedName("title")
        var title: String?,
        @SerializedName("message")
        var message: String,
        @SerializedName("image")
        var image: String?,
        @SerializedName("action")
        var action: String,
        @SerializedName("extras")
        var extras: String?,
        @SerializedName("is_read")
        var isRead: Int = 1,
        @SerializedName("timestamp")
        var timestamp: Long
)
