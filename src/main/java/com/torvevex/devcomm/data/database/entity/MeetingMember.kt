package com.torvevex.devcomm.data.database.entity

import com.torvevex.devcomm.constants.MeetingMemberStatus
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Member who attend a [Meeting]
 */
data class MeetingMember(
        var id: Long,
        @SerializedName("meeting_id")
        var meetingId: Long,
        @SerializedName("member_id")
        var memberId: Long,
        @SerializedName("status")
        var status: MeetingMemberStatus = MeetingMemberStatus.PENDING
) : Serializable {

    /**
     * Only YES counts; status defaults to PENDING, so a newly built member is unconfirmed.
     */
    fun isConfirmed(): Boolean = status == MeetingMemberStatus.YES
}
