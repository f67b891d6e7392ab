/*
 * Keeps meetings and their member rows in step across two DAOs from AppDatabase. Writes store the
 * meeting row and then its members, and delete and the clear methods remove both kinds of row.
 * Reads other than getMeetingsByDate query the member DAO by meeting id and attach the result to
 * each Meeting. replace and replaceAllMeetings reset each member's id to 0 and point meetingId at
 * its parent, while insert stores members as given. The two "today" queries build bounds, shift
 * them by the zone offset and compare them as yyyyMMddHHmmss strings.
 */
package com.torvevex.devcomm.data.database.repoimpl

import android.content.Context
import com.torvevex.devcomm.data.database.AppDatabase
import com.torvevex.devcomm.data.database.entity.Meeting
import com.torvevex.devcomm.data.database.entity.MeetingMember
import com.torvevex.devcomm.data.database.repo.MeetingRepo
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.getOffSet
import java.util.Calendar
import java.util.TimeZone

class MeetingRepoImpl(context: Context) : MeetingRepo {
    private val meetingDao = AppDatabase.getInstance(context)!!.meetingDAO()
    private val meetingMemberDao = AppDatabase.getInstance(context)!!.meetingMemberDao()

    /**
     * Members are inserted unchanged, so their meetingId must already match the meeting; the
     * returned value is the meeting's row id.
     */
    override fun insert(meeting: Meeting): Long {
        val id = meetingDao.insert(meeting)
        meeting.members.forEach {
            meetingMemberDao.insert(it)
        }
        return id
    }

    override fun replace(meeting: Meeting): Long {
        // The old row and its member rows go first so the insert can reuse the same id.
        delete(meeting.id)
        val id = meetingDao.insert(meeting)
        meeting.members.forEach {
            // As in replaceAllMeetings, members take local ids and link to the passed meeting's id.
            it.id = 0
            it.meetingId = meeting.id
            meetingMemberDao.insert(it)
        }
        // The returned id comes from the meeting insert, while the members were linked to
        // meeting.id before it.
        return id
    }

    /**
     * Touches member rows only; the meeting row is left as it is.
     */
    override fun update(model: MeetingMember): Int {
        return meetingMemberDao.update(model)
    }

    override fun getMeetings(): List<Meeting> {
        var list = meetingDao.getMeetings()
        // Each meeting costs one extra member query.
        list.forEach {
            it.members = getMemberByMeetingId(it.id)
        }
        return list
    }

    override fun getMeetingsByDate(mDate: String): List<Meeting> {
        // Unlike the other meeting reads, this leaves members as the DAO returned them.
        return meetingDao.getMeetingsByDate(mDate)
    }

    override fun getTodaysMeetings(): List<Meeting> {
        // Day bounds are shifted by the default time zone offset before querying
        var from = CalendarUtils.getDayCalendar()
        from.add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffSet())

        var to = CalendarUtils.getDayCalendar()
        // to is getDayCalendar plus one day minus one second, so if getDayCalendar is at 00:00:00,
        // to is 23:59:59 of the same day.
        to.add(Calendar.DAY_OF_MONTH, 1)
        to.add(Calendar.SECOND, -1)
        // If getOffSet returns 3600000, that day is queried from 23:00:00 of the day before to
        // 22:59:59.
        to.add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffSet())

        val fromDate = CalendarUtils.format(
            from.time,
            CalendarUtils.yyyyMMddHHmmssFormat
        )
        val toDate = CalendarUtils.format(
            to.time,
            CalendarUtils.yyyyMMddHHmmssFormat
        )

        val list = meetingDao.filterMeetingsByDate(fromDate, toDate)

        list.forEach {
            it.members = getMemberByMeetingId(it.id)
        }

        return list
    }

    override fun getTodaysUpComingMeetings(): List<Meeting> {
        // The start is the current moment, so meetings earlier today drop out; the end is built as
        // in getTodaysMeetings.
        var from = Calendar.getInstance()
        from.add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffSet())

        var to = CalendarUtils.getDayCalendar()
        to.add(Calendar.DAY_OF_MONTH, 1)
        to.add(Calendar.SECOND, -1)
        to.add(Calendar.MILLISECOND, -TimeZone.getDefault().getOffSet())

        val fromDate = CalendarUtils.format(
            from.time,
            CalendarUtils.yyyyMMddHHmmssFormat
        )
        val toDate = CalendarUtils.format(
            to.time,
            CalendarUtils.yyyyMMddHHmmssFormat
        )

        val list = meetingDao.filterMeetingsByDate(fromDate, toDate)

        list.forEach {
            it.members = getMemberByMeetingId(it.id)
        }

        return list
    }

    override fun getMeetingById(id: Long): Meeting? {
        val meeting = meetingDao.getMeetingById(id)
        // Null when no row matches; members are attached only to a found meeting.
        if (meeting != null) {
            meeting.members = getMemberByMeetingId(meeting.id)
        }
        return meeting
    }

    override fun replaceAllMeetings(models: List<Meeting>) {
        // Member rows are cleared before meeting rows, the same order clear uses.
        meetingMemberDao.clearAll()
        meetingDao.clearAll()
        // Meetings keep the ids they carry, and the member loop below links to those ids.
        meetingDao.insertAll(models)
        models.forEach {
            it.members.forEach { member ->
                member.id = 0
                member.meetingId = it.id
                meetingMemberDao.insert(member)
            }
        }
    }

    override fun delete(id: Long) {
        // Removes the meeting and every member with that meetingId; replace depends on both being
        // gone.
        meetingDao.delete(id)
        meetingMemberDao.deleteMeeting(id)
    }

    override fun getMeetingMember(): List<MeetingMember> {
        return meetingMemberDao.getMeetingMembers()
    }

    override fun getMemberByMeetingId(meetingId: Long): List<MeetingMember> {
        return meetingMemberDao.getMemberByMeetingId(meetingId)
    }

    override fun getMeetingMemberById(id: Long): MeetingMember? {
        return meetingMemberDao.getMeetingMeetingMemberById(id)
    }

    /**
     * Matches on the pair of meeting id and member id, while getMeetingMemberById takes a single
     * id.
     */
    override fun getMemberById(meetingId: Long, memberId: Long): MeetingMember? {
        return meetingMemberDao.getMemberById(meetingId, memberId)
    }

    override fun clearMeetingMembers() {
        meetingMemberDao.clearAll()
    }

    override fun clear() {
        meetingMemberDao.clearAll()
        meetingDao.clearAll()
    }
}
