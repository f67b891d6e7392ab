/*
 * Describes one notification both as a Room row and as a Gson JSON object. The SerializedName keys
 * apply only to JSON, while Room names each column after its property, except for the key column.
 */
package com.torvevex.devcomm.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * The key has no autoGenerate, so each id must be set before insert. category has no
 * SerializedName, so it reads the JSON key category.
 */
@Entity(tableName = "notifications")
data class NotificationEntity (
    @PrimaryKey
    @ColumnInfo(name = "_id")
    var id      : Long,
    @SerializedName("user_id")
    var userId  : Long,
    @SerializedName("meeting_id")
    var meetingId   :Long,
    @SerializedName("to_user_id")
    var toUserId    : Long,
    @SerializedName("alert_message")
    var alertMessage: String?,
    @SerializedName("receiver_name")
    var receiverName: String?,
    @SerializedName("last_message")
    var lastMessage : String?,
    @SerializedName("sender_name")
    var senderName  : String? ,
    var category    : String?,
    @SerializedName("notification_date")
    var notificationDate: String?,
    @SerializedName("notification_action")
    var notificationAction: String?
)
