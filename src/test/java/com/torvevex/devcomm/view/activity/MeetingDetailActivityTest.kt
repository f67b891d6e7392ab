/*
 * Exercises the meeting detail screen as the signed-in member. It answers yes, changes the answer
 * on a meeting that reached the server after the first sync, shows that a past meeting refuses an
 * answer, and deletes a meeting as its creator. Answers are checked on both sides: myAnswer reads
 * the member's status from StandInServer's JSON, and answerColor reads the text colour the screen
 * gave each answer button. Every test restarts and resets the server, because answers and the
 * deletion change its data.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.gson.JsonParser
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.testing.agenda
import com.torvevex.devcomm.testing.openMeetings
import com.torvevex.devcomm.testing.tapAgenda
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MeetingDetailActivityTest {

    @Before
    fun server() {
        AppRunner.startServer()
        StandInServer.reset()
    }

    /** Signs in, opens the meetings through the shortcut and taps the agenda row of [agenda]. */
    private fun openFromAgenda(agenda: String): Activity {
        AppRunner.signIn()
        return openMeetings().tapAgenda(agenda)
    }

    /**
     * Finds the meeting by meeting_id, then the entry for member 1016, and returns its status
     * string; first throws if either is missing, so the test fails.
     */
    private fun myAnswer(meetingId: Long): String = StandInServer.data().getAsJsonArray("meetings").map { it.asJsonObject }
        .first { it["meeting_id"].asLong == meetingId }["members"].asJsonArray.map { it.asJsonObject }
        .first { it["member_id"].asLong == 1016L }["status"].asString

    /**
     * Each answer button is a container holding its own txtAction label. The tests expect the
     * chosen answer's label in colorPrimary and the others in grey_700.
     */
    private fun answerColor(detail: Activity, button: Int) =
        detail.findViewById<View>(button).findViewById<AppCompatTextView>(R.id.txtAction).currentTextColor

    @Test
    fun memberAnswersYesWhichReachesTheServerAndShows() {
        val detail = openFromAgenda("Checkout review")
        assertEquals(MeetingDetailActivity::class.java, detail.javaClass)
        assertTrue("Video call" in AppRunner.visibleTexts(detail))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.fabEditMeeting).visibility)
        detail.findViewById<View>(R.id.mIconBtnYes).performClick()
        AppRunner.follow(detail, 2)
        assertEquals("YES", myAnswer(2))
        assertEquals(ContextCompat.getColor(detail, R.color.colorPrimary), answerColor(detail, R.id.mIconBtnYes))
        assertEquals(ContextCompat.getColor(detail, R.color.grey_700), answerColor(detail, R.id.mIconBtnMayBe))
    }

    @Test
    fun answerToAMeetingCreatedAfterTheFirstSyncShowsAlsoWhenReopened() {
        AppRunner.signIn()
        // created on the server after the sign-in's sync, so its member ids are unlike the app's local ones
        StandInServer.data().getAsJsonArray("meetings").add(JsonParser.parseString("""{"meeting_id": 6, "created_by": 114,
            "project_id": 0, "task_id": 0, "location": "Room 4", "purpose": "Look back", "agenda": "Release retro",
            "duration": 1.0, "timezone": "Asia/Kolkata", "start_time": "${LocalDate.now().plusDays(3)} 11:00:00",
            "members": [{"id": 5901, "member_id": 114, "status": "YES"}, {"id": 5902, "member_id": 1016, "status": "PENDING"}]}"""))
        val meetings = openMeetings()
        // Refreshing the agenda syncs meeting 6 into the app; without it the row tapped next would
        // not be listed.
        meetings.agenda.onRefresh()
        AppRunner.follow(meetings, 2)
        var detail = meetings.tapAgenda("Release retro")
        // Answering maybe and then no checks that a second answer replaces the first: the server
        // ends with NO, and the maybe button is grey again.
        for (answer in listOf(R.id.mIconBtnMayBe, R.id.mIconBtnNo)) {
            detail.findViewById<View>(answer).performClick()
            AppRunner.follow(detail, 2)
        }
        assertEquals("NO", myAnswer(6))
        val chosen = ContextCompat.getColor(detail, R.color.colorPrimary)
        assertEquals(chosen, answerColor(detail, R.id.mIconBtnNo))
        // The meeting's local members must be exactly the two the server sent, 114 and 1016;
        // sorting makes their stored order irrelevant.
        assertEquals(listOf(114L, 1016L), RepositoryFactory.getMeetingRepository(detail).getMemberByMeetingId(6)!!.map { it.memberId }.sorted())
        AppRunner.back(detail)
        // Going back and tapping the row again builds a new detail activity, so the colours below
        // come from kept data rather than from the earlier screen's state.
        detail = meetings.tapAgenda("Release retro")
        assertEquals(chosen, answerColor(detail, R.id.mIconBtnNo))
        assertEquals(ContextCompat.getColor(detail, R.color.grey_700), answerColor(detail, R.id.mIconBtnMayBe))
    }

    @Test
    fun pastMeetingTakesNoAnswer() {
        val detail = openFromAgenda("Quarterly review")
        // The answer bar is hidden for a past meeting. The click below still reaches the hidden
        // button, and the server status staying PENDING shows that it is ignored.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.lytGoingToMeeting).visibility)
        detail.findViewById<View>(R.id.mIconBtnNo).performClick()
        AppRunner.follow(detail, 2)
        assertEquals("PENDING", myAnswer(4))
    }

    @Test
    fun creatorDeletesTheMeetingAfterConfirming() {
        val detail = openFromAgenda("Kotlin coroutines")
        // The delete menu item opens a confirmation dialog, and its positive button confirms.
        // After that, meeting 3 must be gone from the server and the screen must be finishing.
        shadowOf(detail).clickMenuItem(R.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRunner.follow(detail, 2)
        assertFalse(StandInServer.data().getAsJsonArray("meetings").any { it.asJsonObject["meeting_id"].asLong == 3L })
        assertTrue(detail.isFinishing)
    }
}
