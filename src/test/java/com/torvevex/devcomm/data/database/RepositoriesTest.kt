/*
 * Seeds each repository obtained from RepositoryFactory with a few rows around today and checks
 * the queries the app relies on. These are contacts by department and by today's birthday, one
 * day's time card hours, today's meetings with their members, one day's events across DevTracker
 * and Google sources, and unread notifications. Every day is derived from noon of today plus an
 * offset, so an hour or time zone shift cannot move a row onto a neighbouring day. The shared
 * AppDatabase instance is closed and dropped around each test.
 */
package com.torvevex.devcomm.data.database

import com.torvevex.devcomm.constants.MeetingMemberStatus
import com.torvevex.devcomm.data.database.entity.CalendarEvent
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.entity.DevTrackerEvent
import com.torvevex.devcomm.data.database.entity.FCMNotification
import com.torvevex.devcomm.data.database.entity.Meeting
import com.torvevex.devcomm.data.database.entity.MeetingMember
import com.torvevex.devcomm.data.database.entity.TimeCard
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** What the jobs and screens read from the app's database, through RepositoryFactory as they do. */
@RunWith(RobolectricTestRunner::class)
class RepositoriesTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Local noon of today plus [days], in millis. */
    private fun noon(days: Int = 0) =
        CalendarUtils.getDayCalendar().apply { add(Calendar.DAY_OF_MONTH, days); add(Calendar.HOUR_OF_DAY, 12) }

    /**
     * Formats that noon in the yyyyMMdd format, the text time cards keep as their date. For
     * example, day(-1) gives yesterday.
     */
    private fun day(days: Int) = CalendarUtils.format(noon(days).time, CalendarUtils.yyyyMMddFormat)

    /**
     * Builds a Contact where only id, department and birth date vary. employeeId is 100 - id, so
     * id 2 (employeeId 98) sorts before id 1 (employeeId 99). The first name is First followed by
     * the id.
     */
    private fun contact(id: Long, dept: String, birthDate: String) = Contact(
        id, 100 - id, null, "First$id", "Last", null, birthDate, dept, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, 0,
        null, null, null, null, null, null, null
    )

    @Before
    fun setUp() = AppDatabase.destroyInstance()

    @After
    fun tearDown() {
        AppDatabase.getInstance(app)?.close()
        AppDatabase.destroyInstance()
    }

    @Test
    fun contactsByDepartmentAndBirthdaysToday() {
        val repo = RepositoryFactory.getContactRepository(app)
        // Both birth dates share a fixed year, so the birthday query has to match on today's month
        // and day regardless of year. otherDay is two days ahead, so it never falls on today.
        val today = "1990-" + CalendarUtils.format(CalendarUtils.MMdd)
        val otherDay = "1990-" + CalendarUtils.format(noon(2).time, CalendarUtils.MMdd)
        repo.replaceAllContacts(
            listOf(contact(1, "Android", otherDay), contact(2, "Android", today), contact(3, "QA", today))
        )

        // ordered by employeeId (100 - id)
        assertEquals(listOf(2L, 1L), repo.getContactsByDept("Android").map { it.id })
        // Contacts 2 and 3 share today's birthday across departments. The ids are sorted because
        // the query's order is not what is checked.
        assertEquals(listOf(2L, 3L), repo.getBirthdayContactsByToday().map { it.id }.sorted())
    }

    @Test
    fun timeCardHoursOfADay() {
        // Only id, hours text and date vary. Hours are stored as strings and the query is expected
        // to sum them as numbers.
        fun card(id: Long, hours: String, date: String) = TimeCard(
            id, 5, 5, 5, 1, 1, "Emp", null, "issue", "desc", hours, 0, null, date, null, "Client", "Project", "Title", "done"
        )
        val repo = RepositoryFactory.getTimeCardRepository(app)
        // Today holds 1.5 and 2 hours, yesterday 4, so today's total is 1.5 + 2 = 3.5. Adding
        // yesterday's card would give 7.5.
        repo.replaceAllTimeCards(listOf(card(1, "1.5", day(0)), card(2, "2", day(0)), card(3, "4", day(-1))))

        // as TimeCardReminderWorker asks for today's total
        assertEquals(3.5f, repo.getTotalHours(CalendarUtils.format(CalendarUtils.yyyyMMddFormat)), 0.001f)
    }

    @Test
    fun meetingsOfTodayWithTheirMembers() {
        // start_time is stored in UTC
        val utc = SimpleDateFormat(CalendarUtils.yyyyMMddHHmmssFormat, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // Builds a meeting starting at noon of today plus days, written in UTC, with one YES
        // member per id. Each member's meetingId is left at 0.
        fun meeting(id: Long, days: Int, vararg members: Long) = Meeting().apply {
            this.id = id
            agenda = "Agenda$id"
            startTime = utc.format(noon(days).time)
            this.members = members.map { MeetingMember(0, 0, it, MeetingMemberStatus.YES) }
        }
        val repo = RepositoryFactory.getMeetingRepository(app)
        // Meetings fall yesterday, today and tomorrow. Only meeting 1, with members 11 and 12,
        // should count as today.
        repo.replaceAllMeetings(listOf(meeting(1, 0, 11, 12), meeting(2, -1, 13), meeting(3, 1, 14)))

        val today = repo.getTodaysMeetings()
        assertEquals(listOf("Agenda1"), today.map { it.agenda })
        assertEquals(listOf(11L, 12L), today[0].members.map { it.memberId }.sorted())
        // Every member was built with meetingId 0. Finding 1 here shows storing a meeting links
        // its members to the meeting's id.
        assertEquals(setOf(1L), today[0].members.map { it.meetingId }.toSet())
    }

    @Test
    fun calendarEventsOfADayByFilter() {
        // Noon of today in millis, used both as the day queried and as the Google event's start.
        val start = noon().timeInMillis
        fun event(kind: String, days: Int = 0) = DevTrackerEvent(
            employeeId = 1, title = kind, start = noon(days).timeInMillis, end = noon(days).timeInMillis + 3_600_000,
            allDay = true, backgroundColor = null, event = kind, officeId = null, leaveType = null, extras = null
        )
        // Three event kinds today plus a holiday three days out. The later holiday must drop out
        // by date, and leaves and birthdays by the filter list.
        RepositoryFactory.getDevTracerEventRepository(app)
            .replaceAllEvents(listOf(event("holidays"), event("leaves"), event("birthdays"), event("holidays", 3)))
        // The Google event lasts 900000 ms, fifteen minutes from noon of today.
        RepositoryFactory.getCalendarEventRepo(app)
            .replaceAllCalendarEvents(listOf(CalendarEvent(0, "team", "g1", start, "Standup", start + 900_000, null)))

        // as CalendarFragment asks: filter names in lower case, Google events after DevTracker ones
        val events = RepositoryFactory.getDevTracerEventRepository(app)
            .getEventsByDateAndFilters(start, listOf("holidays", "googleevents"))
        assertEquals(listOf("holidays", "Standup"), events.map { it.title })
        // The Google event comes back with event set to googleevents, the filter name that
        // selected it.
        assertEquals("googleevents", events[1].event)
    }

    @Test
    fun unreadNotifications() {
        val repo = RepositoryFactory.getFCMNotificationRepository(app)
        // Read flags 0, 1, 0 with dates 1000, 1001 and 1002, so entries 0 and 2 are unread.
        listOf(0, 1, 0).forEachIndexed { i, read ->
            repo.insert(FCMNotification(0, "T$i", "M$i", null, "action", null, read, 1000L + i))
        }

        // Only unread entries, newest date first: M2 (1002) before M0 (1000). M1 is read and left
        // out.
        assertEquals(listOf("M2", "M0"), repo.getUnreadNotificationList()!!.map { it.message })
    }
}
