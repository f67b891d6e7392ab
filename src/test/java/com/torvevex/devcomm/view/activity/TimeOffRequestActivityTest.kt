package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TimeOffRequestActivityTest {

    @Before
    fun freshServerData() {
        AppRunner.startServer()
        StandInServer.reset()
    }

    private fun timeOff(id: Long): JsonObject = StandInServer.data().getAsJsonArray("timeoffs").map { it.asJsonObject }
        .single { it.get("timeoff_id").asLong == id }

    private fun workflow(id: Long) = timeOff(id).getAsJsonArray("workflow").map { it.asJsonObject }

    private fun openRow(requests: Activity): Activity {
        val list = requests.findViewById<RecyclerView>(R.id.rv_basic)
        val row = rows(list).indexOfFirst { "Family function" in it }
        list.scrollToPosition(row)
        AppRunner.idle()
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        return AppRunner.follow(requests).also { assertEquals(TimeOffDetailActivity::class.java, it.javaClass) }
    }

    /** ravi.desai opens dev.patel's pending request (Family function, in 10 days) from the requests list of this
     *  year; null when it falls in the next year, so the list shows no such request. */
    private fun openDevsRequest(): Activity? {
        val requests = openFromDashboard(R.id.containerTimeOffRequest, "ravi.desai", "ravi-2026")
        assertEquals(TimeOffRequestActivity::class.java, requests.javaClass)
        val list = requests.findViewById<RecyclerView>(R.id.rv_basic)
        val shown = rows(list)
        val expected = if (LocalDate.now().plusDays(10).year == LocalDate.now().year) listOf("Family function") else emptyList()
        assertEquals(expected, shown.flatten().filter { it == "Family function" })
        if (expected.isEmpty()) return null
        return openRow(requests)
    }

    @Test
    fun aManagerApprovesWithACommentAndTheWorkflowFollows() {
        val detail = openDevsRequest() ?: return
        assertTrue(detail.findViewById<View>(R.id.cardTakeAction).isShown)
        detail.findViewById<EditText>(R.id.edtTimeOffActionDetails).setText("Enjoy")
        detail.findViewById<View>(R.id.mbtnApprove).performClick()
        AppRunner.follow(detail, 3)
        val ravi = workflow(1).single { it.get("user_id").asLong == 114L }
        assertEquals("Approved", ravi.get("status").asString)
        assertEquals("Enjoy", ravi.get("details").asString)
        assertTrue(detail.isFinishing)

        // opened again from the list (shown again, it fetches anew), the workflow holds the step, its comment and the
        // next approver, Ravi's own manager, whom the request waits for
        val again = openRow(AppRunner.launch(TimeOffRequestActivity::class.java))
        val steps = AppRunner.visibleTexts(again.findViewById<View>(R.id.rvWorkFlow))
        assertTrue(steps.toString(), steps.containsAll(listOf("Ravi Desai", "Enjoy", "Asha Mehta")))
        assertEquals(39L, workflow(1)[0].get("user_id").asLong)
        assertTrue(again.findViewById<View>(R.id.cardLeaveInfo).isShown)
    }

    @Test
    fun aDenialNeedsNoNextApproverAndChangesTheStatus() {
        val detail = openDevsRequest() ?: return
        detail.findViewById<EditText>(R.id.edtTimeOffActionDetails).setText("Release week")
        detail.findViewById<View>(R.id.mbtnReject).performClick()
        AppRunner.follow(detail, 3)
        assertEquals("Denied", timeOff(1).get("status").asString)
        // back on the requests list (shown again, it fetches anew), the pending filter leaves it out
        val requests = AppRunner.launch(TimeOffRequestActivity::class.java)
        assertTrue(rows(requests.findViewById(R.id.rv_basic)).none { "Family function" in it })
    }
}
