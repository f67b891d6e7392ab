package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.testing.openMeetings
import com.torvevex.devcomm.testing.tapAgenda
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class AddOrUpdateMeetingActivityTest {

    @Before
    fun server() {
        // Resetting before each test keeps the starting meeting count at five, as the refusal test
        // checks.
        AppRunner.startServer()
        StandInServer.reset()
    }

    /**
     * Returns the server's meetings in their stored order. The tests take last() as the newest
     * meeting.
     */
    private fun serverMeetings(): List<JsonObject> = StandInServer.data().getAsJsonArray("meetings").map { it.asJsonObject }

    /** [days] from today at [hour]:00, as the form shows a time. */
    private fun formTime(days: Int, hour: Int): String = CalendarUtils.format(
        CalendarUtils.getDayCalendar().apply { add(Calendar.DAY_OF_MONTH, days); set(Calendar.HOUR_OF_DAY, hour) }.time,
        CalendarUtils.MMMddyyyy_HHmmFormat)

    /**
     * Builds the date [days] from today in yyyyMMdd form, then a space and the given clock time.
     * The date is not shifted, which holds for these tests because each expected UTC time falls on
     * the same date as the entered time, for example 15:00 at +5:30 becoming 09:30.
     */
    private fun utc(days: Int, time: String) = CalendarUtils.format(
        CalendarUtils.getDayCalendar().apply { add(Calendar.DAY_OF_MONTH, days) }.time, CalendarUtils.yyyyMMddFormat) + " " + time

    /**
     * Returns the field. When [value] is given, it sets the text first, so calling without a value
     * only reads the field.
     */
    private fun text(screen: Activity, id: Int, value: String? = null): EditText =
        screen.findViewById<EditText>(id).also { if (value != null) it.setText(value) }

    /** A finger's tap on row [position] of [list] (lists that read taps through a touch listener). */
    private fun tap(list: RecyclerView, position: Int) {
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        // The row's left and top are relative to the list, so the centre point is already in the
        // list's coordinates, which dispatchTouchEvent expects.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val now = SystemClock.uptimeMillis()
        // Sends a press and then a release 50 ms later at the same point, so the list's touch
        // listener sees a complete tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Presses the positive button of the newest dialog, which must be an androidx AlertDialog.
     */
    private fun confirm() =
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /** The meetings screen's add button: the form for a new meeting. */
    private fun newMeetingForm(): Activity {
        val meetings = openMeetings()
        meetings.findViewById<View>(R.id.fabAddMeeting).performClick()
        return AppRunner.follow(meetings)
    }

    /** Gives the copy form a time four days ahead and an hour, and saves it. */
    private fun saveCopy(copy: Activity) {
        // 11:00 four days ahead. With the copy keeping the +5:30 zone, this is stored as 05:30
        // UTC.
        text(copy, R.id.edtMeetingTime, formTime(4, 11))
        text(copy, R.id.edtMeetingHours, "1")
        shadowOf(copy).clickMenuItem(R.id.action_save)
        AppRunner.follow(copy, 2)
    }

    @Test
    fun newMeetingWithItsProjectReachesTheServerInUtcOfItsZoneAndShowsInTheAgenda() {
        AppRunner.signIn()
        val form = newMeetingForm()
        assertEquals(AddOrUpdateMeetingActivity::class.java, form.javaClass)
        text(form, R.id.edtMeetingAgenda, "Release plan")
        text(form, R.id.edtMeetingPurpose, "Agree on the release date")
        text(form, R.id.edtMeetingLocation, "Conference Room 3")
        // 15:00 three days ahead, entered in the form's time format.
        text(form, R.id.edtMeetingTime, formTime(3, 15))
        text(form, R.id.edtMeetingHours, "1.5")
        form.findViewById<View>(R.id.edtMeetingTimeZone).performClick()
        // Five idle passes let the zone search filter before the first row is tapped with touch
        // events.
        AppRunner.forResult(form) { picker ->
            text(picker, R.id.edtSearchTimezone, "GMT+5:30")
            repeat(5) { AppRunner.idle() }
            tap(picker.findViewById(R.id.rv_basic), 0)
        }
        // The picked offset is shown on the form as the zone's name.
        assertEquals("India Standard Time", text(form, R.id.edtMeetingTimeZone).text.toString())
        form.findViewById<View>(R.id.edtMeetingMembers).performClick()
        AppRunner.forResult(form) { picker ->
            text(picker, R.id.edtSearchMember, "nina")
            repeat(5) { AppRunner.idle() }
            // Member rows react to a plain click, unlike the zone list. The picker's save returns
            // the selection to the form.
            picker.findViewById<RecyclerView>(R.id.rv_basic).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            shadowOf(picker).clickMenuItem(R.id.action_save)
        }
        assertTrue("Nina Shah" in AppRunner.visibleTexts(form))
        form.findViewById<View>(R.id.fabLinkProject).performClick()
        AppRunner.forResult(form) { picker ->
            pickSuggestion(picker.findViewById(R.id.act_project_name), "Dev", "DevComm App")
            pickSuggestion(picker.findViewById(R.id.act_task_no), "DC", "DC-13")
            picker.findViewById<View>(R.id.btnProjectSelection).performClick()
        }
        assertEquals("DevComm App" to "Release testing",
            text(form, R.id.edtProjectName).text.toString() to text(form, R.id.edtTaskTitle).text.toString())
        shadowOf(form).clickMenuItem(R.id.action_save)
        AppRunner.follow(form, 2)

        val saved = serverMeetings().last()
        assertEquals("Release plan", saved["agenda"].asString)
        // The project and the task reach the server as ids 1 and 13, not as the names shown.
        assertEquals(1L to 13L, saved["project_id"].asLong to saved["task_id"].asLong)
        // 15:00 at +5:30 minus five and a half hours gives 09:30 UTC on the same date.
        assertEquals(utc(3, "09:30:00"), saved["start_time"].asString)
        // Compared as a set of ids, so member order is not checked. Two ids are expected, though
        // only one member was picked in the search.
        assertEquals(setOf(1016L, 1020L), saved["members"].asJsonArray.map { it.asJsonObject["member_id"].asLong }.toSet())
        assertTrue(form.isFinishing)
        // A newly opened meetings screen must list the new agenda.
        val again = openMeetings()
        assertTrue("Release plan" in AppRunner.visibleTexts(again))
    }

    @Test
    @Config(qualifiers = "w1200dp-h1400dp")
    fun departmentChipPicksTheWholeTeam() {
        AppRunner.signIn()
        val form = newMeetingForm()
        form.findViewById<View>(R.id.edtMeetingMembers).performClick()
        AppRunner.forResult(form) { picker ->
            val chips = picker.findViewById<RecyclerView>(R.id.rv_departments)
            (0 until chips.adapter!!.itemCount).map { chips.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.chipContact) }
                .first { "Development" in AppRunner.visibleTexts(it) }.performClick()
            shadowOf(picker).clickMenuItem(R.id.action_save)
        }
        val members = AppRunner.visibleTexts(form)
        // Exactly the department's two members are added and the two others are not. The text list
        // is the failure message.
        assertTrue(members.toString(), "Ravi Desai" in members && "Emily Brooks" in members && "Nina Shah" !in members && "Dev Patel" !in members)
    }

    @Test
    fun formRefusesAMissingAgendaOrTime() {
        AppRunner.signIn()
        val form = newMeetingForm()
        text(form, R.id.edtMeetingPurpose, "Agree on the release date")
        text(form, R.id.edtMeetingLocation, "Conference Room 3")
        text(form, R.id.edtMeetingHours, "1")
        shadowOf(form).clickMenuItem(R.id.action_save)
        AppRunner.follow(form, 2)
        // The agenda error is checked word for word, while the time error is only checked for
        // presence.
        assertEquals("Please enter the agenda", text(form, R.id.edtMeetingAgenda).error?.toString())
        assertTrue(text(form, R.id.edtMeetingTime).error != null)
        // The count is still the starting five, so nothing was sent.
        assertEquals(5, serverMeetings().size)
        assertTrue(!form.isFinishing)
    }

    @Test
    fun creatorUpdatesAndCopiesFromTheDetail() {
        AppRunner.signIn()
        // The meeting with this agenda is meeting 5 on the server, as the lookup below shows.
        val detail = openMeetings().tapAgenda("Design sync")
        detail.findViewById<View>(R.id.fabEditMeeting).performClick()
        AppRunner.forResult(detail) { form ->
            assertEquals(formTime(2, 14).replace("14:00", "14:30"), text(form, R.id.edtMeetingTime).text.toString())
            text(form, R.id.edtMeetingAgenda, "Design sync, second round")
            shadowOf(form).clickMenuItem(R.id.action_save)
            AppRunner.follow(form, 2)
        }
        val updated = serverMeetings().first { it["meeting_id"].asLong == 5L }
        assertEquals("Design sync, second round", updated["agenda"].asString)
        // 14:30 at +5:30 is 09:00 UTC two days ahead. The start time is unchanged because only the
        // agenda was edited.
        assertEquals(utc(2, "09:00:00"), updated["start_time"].asString)
        // The detail screen shows the new agenda once the edit form returns.
        assertTrue("Design sync, second round" in AppRunner.visibleTexts(detail))

        // Copying asks for confirmation, answered by confirm(), before the copy form opens.
        shadowOf(detail).clickMenuItem(R.id.action_copy)
        confirm()
        AppRunner.forResult(detail) { copy ->
            assertEquals("", text(copy, R.id.edtMeetingTime).text.toString())
            shadowOf(copy).clickMenuItem(R.id.action_save)
            AppRunner.idle()
            // Saving the copy without a time sends nothing, so the count stays at five.
            assertEquals(5, serverMeetings().size)
            saveCopy(copy)
        }
        val copied = serverMeetings().last()
        assertEquals("Design sync, second round", copied["agenda"].asString)
        // 11:00 at +5:30 is 05:30 UTC four days ahead, so the copy kept its source's zone.
        assertEquals(utc(4, "05:30:00"), copied["start_time"].asString)
        // The copy carries over the source's members.
        assertEquals(setOf(1016L, 1020L), copied["members"].asJsonArray.map { it.asJsonObject["member_id"].asLong }.toSet())
        // No meeting on the server may end up with id 0.
        assertNull(serverMeetings().firstOrNull { it["meeting_id"].asLong == 0L })
    }

    @Test
    fun aCopyOfAProjectMeetingKeepsItsProjectAndTask() {
        AppRunner.signIn()
        val detail = openMeetings().tapAgenda("Checkout review")
        shadowOf(detail).clickMenuItem(R.id.action_copy)
        confirm()
        AppRunner.forResult(detail) { copy ->
            assertEquals("Retail Portal" to "Checkout API",
                text(copy, R.id.edtProjectName).text.toString() to text(copy, R.id.edtTaskTitle).text.toString())
            saveCopy(copy)
        }
        val copied = serverMeetings().last()
        assertEquals("Checkout review", copied["agenda"].asString)
        // Project 2 and task 21 reach the server with the copy.
        assertEquals(2L to 21L, copied["project_id"].asLong to copied["task_id"].asLong)
    }
}
