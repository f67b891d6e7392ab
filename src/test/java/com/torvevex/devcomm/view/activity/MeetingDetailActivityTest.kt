package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.tools.ShortcutManager
import com.torvevex.devcomm.view.fragment.MeetingAgendaFragment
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
        val meetings = AppRunner.launch(MainActivity::class.java,
            Intent(AppRunner.context, MainActivity::class.java).setAction(ShortcutManager.ACTION_SHOW_MEETINGS)) as MeetingActivity
        val list = meetings.supportFragmentManager.fragments.first { it is MeetingAgendaFragment }.requireView()
            .findViewById<RecyclerView>(R.id.rv_basic)
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { agenda in AppRunner.visibleTexts(it) }.performClick()
        return AppRunner.follow(meetings)
    }

    private fun myAnswer(meetingId: Long): String = StandInServer.data().getAsJsonArray("meetings").map { it.asJsonObject }
        .first { it["meeting_id"].asLong == meetingId }["members"].asJsonArray.map { it.asJsonObject }
        .first { it["member_id"].asLong == 1016L }["status"].asString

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
    fun pastMeetingTakesNoAnswer() {
        val detail = openFromAgenda("Quarterly review")
        assertEquals(View.GONE, detail.findViewById<View>(R.id.lytGoingToMeeting).visibility)
        detail.findViewById<View>(R.id.mIconBtnNo).performClick()
        AppRunner.follow(detail, 2)
        assertEquals("PENDING", myAnswer(4))
    }

    @Test
    fun creatorDeletesTheMeetingAfterConfirming() {
        val detail = openFromAgenda("Kotlin coroutines")
        shadowOf(detail).clickMenuItem(R.id.action_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRunner.follow(detail, 2)
        assertFalse(StandInServer.data().getAsJsonArray("meetings").any { it.asJsonObject["meeting_id"].asLong == 3L })
        assertTrue(detail.isFinishing)
    }
}
