package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TimeOffDetailActivityTest {

    @Before
    fun freshServerData() {
        AppRunner.startServer()
        StandInServer.reset()
    }

    private fun open(list: Activity, reason: String): Activity {
        val rv = list.findViewById<RecyclerView>(R.id.rv_basic)
        // The index comes from rows, which reads every position. Scrolling and idling then lay out
        // that row so its holder can be found and clicked.
        val at = rows(rv).indexOfFirst { reason in it }
        rv.scrollToPosition(at)
        AppRunner.idle()
        rv.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<View>(R.id.lytTimeOff).performClick()
        return AppRunner.follow(list).also { assertEquals(TimeOffDetailActivity::class.java, it.javaClass) }
    }

    @Test
    fun anOwnPendingRequestNotStartedIsCancelled() {
        val list = openFromDashboard(R.id.containerTimeOff)
        // The seeded pending request starts 10 days ahead. Near the end of the year that lands in
        // the next year, and the list leaves it out.
        if (LocalDate.now().plusDays(10).year != LocalDate.now().year) return // the seeded one falls in the next year
        val detail = open(list, "Family function")
        assertEquals("Pending", detail.findViewById<TextView>(R.id.chipTimeoffStatus).text.toString())
        // The workflow list is expected to show the approver's name.
        val steps = AppRunner.visibleTexts(detail.findViewById<View>(R.id.rvWorkFlow))
        assertTrue(steps.toString(), steps.contains("Ravi Desai"))
        assertTrue(detail.findViewById<View>(R.id.fabCancelTimeOffRequest).isShown)
        detail.findViewById<View>(R.id.fabCancelTimeOffRequest).performClick()
        AppRunner.follow(detail, 3)
        // Timeoff id 1 is the seeded pending request opened above, and its stored status must now
        // read Cancelled.
        val sent = StandInServer.data().getAsJsonArray("timeoffs").map { it.asJsonObject }.single { it.get("timeoff_id").asLong == 1L }
        assertEquals("Cancelled", sent.get("status").asString)
        assertTrue(detail.isFinishing)
        // A freshly launched list loads again from the server, so the row shows the new status.
        val again = AppRunner.launch(TimeOffActivity::class.java)
        assertTrue(rows(again.findViewById(R.id.rv_basic)).any { "Family function" in it && "Cancelled" in it })
    }

    @Test
    fun aRequestThatHasStartedCannotBeCancelled() {
        val list = openFromDashboard(R.id.containerTimeOff)
        // The seeded approved request started 40 days ago, which can fall in the previous year.
        if (LocalDate.now().minusDays(40).year != LocalDate.now().year) return // the seeded one falls in the last year
        val detail = open(list, "Dentist appointment")
        assertEquals("Approved", detail.findViewById<TextView>(R.id.chipTimeoffStatus).text.toString())
        assertFalse(detail.findViewById<View>(R.id.fabCancelTimeOffRequest).isShown)
    }
}
