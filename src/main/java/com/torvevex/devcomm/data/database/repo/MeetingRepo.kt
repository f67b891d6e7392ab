/*
 * Declares the store for meetings and their MeetingMember rows: bulk replacement, insert and
 * replace returning a Long, member update returning an Int, lookups of meetings by date string or
 * id and of members by meeting and member id, deletion, separate clearing of meetings and members,
 * and today's meeting lists.
 */
package com.torvevex.devcomm.data.database.repo

import com.torvevex.devcomm.data.database.entity.Meeting
import com.torvevex.devcomm.data.database.entity.MeetingMember

interface MeetingRepo {

    fun replaceAllMeetings(models: List<Meeting>)

    fun update(model: MeetingMember): Int

    fun insert(meeting: Meeting): Long

    fun replace(meeting: Meeting): Long

    fun getMeetings(): List<Meeting>?

    fun getMeetingsByDate(mDate: String): List<Meeting>?

    fun getMemberById(meetingId: Long, memberId: Long): MeetingMember?

    fun getMemberByMeetingId(meetingId: Long): List<MeetingMember>?

    fun getMeetingMember(): List<MeetingMember>

    fun getMeetingById(id: Long): Meeting?

    fun delete(id: Long)

    fun clear()

    fun clearMeetingMembers()

    fun getTodaysMeetings(): List<Meeting>

    fun getTodaysUpComingMeetings(): List<Meeting>?

    fun getMeetingMemberById(id: Long): MeetingMember?

}
