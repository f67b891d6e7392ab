package com.torvevex.devcomm.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * Custom notification in FCM
 */
@Entity(tableName = "fcm_notifications")
data class FCMNotification(
        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = "_id")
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
        @ColumnInfo(name = "nRead")
        @SerializedName("is_read")
        var isRead: Int = 1,
        @ColumnInfo(name = "nDate")
        @SerializedName("timestamp")
        var timestamp: Long
)
