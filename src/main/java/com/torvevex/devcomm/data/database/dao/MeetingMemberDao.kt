/*
 * Room DAO for the meetings_members rows that link members to meetings by meetingId and memberId.
 */
package com.torvevex.devcomm.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.MeetingMember

@Dao
interface MeetingMemberDao: BaseDao<MeetingMember> {
    @Query("select * from meetings_members")
    fun getMeetingMembers(): List<MeetingMember>

    /**
     * A meetingId can have several rows, and Room returns only the first of them here.
     */
    @Query("select * from meetings_members where meetingId =:id")
    fun getMeetingMeetingMemberById(id:Long): MeetingMember?

    @Query("select * from meetings_members where meetingId =:meetingId and memberId =:memberId")
    fun getMemberById(meetingId:Long,memberId:Long): MeetingMember?

    @Query("select * from meetings_members where meetingId =:meetingId")
    fun getMemberByMeetingId(meetingId:Long): List<MeetingMember>

    /**
     * Removes every member row of the meeting and returns how many rows were deleted.
     */
    @Query("delete from meetings_members where meetingId =:meetingId")
    fun deleteMeeting(meetingId:Long):Int

    @Query("delete from meetings_members")
    fun clearAll()
}
