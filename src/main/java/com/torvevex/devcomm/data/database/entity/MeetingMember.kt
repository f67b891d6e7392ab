/*
 * Describes one person's place in a meeting, linked by meeting and member ids, and whether they
 * have confirmed. A new member starts out pending.
 */
package com.torvevex.devcomm.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torvevex.devcomm.constants.MeetingMemberStatus
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Member who attend a [Meeting]
 */
@Entity(tableName = "meetings_members")
data class MeetingMember(
        @PrimaryKey(autoGenerate = true)
        var id: Long,
        @SerializedName("meeting_id")
        var meetingId: Long,
        @SerializedName("member_id")
        var memberId: Long,
        @SerializedName("status")
        var status: MeetingMemberStatus = MeetingMemberStatus.PENDING
) : Serializable {

    /**
     * Only a YES status counts as confirmed, so a member who is still pending is treated the same
     * as one who has any other status.
     */
    val isConfirmed: Boolean get() = status == MeetingMemberStatus.YES
}
