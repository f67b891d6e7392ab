/*
 * Sends a time entry through the project controller to StandInServer and waits for the response
 * listener. The listener runs the time card sync, and the test then finds the card in the local
 * database. The session is written into the preference stores by hand before the request goes out.
 * The main looper is pumped until the listener has run.
 */
package com.torvevex.devcomm.data.network.controllerimpl

import android.app.Activity
import android.os.Looper
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.network.NetworkFactory
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.services.SyncTimeEntryService
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.networklib.listener.ResponseListener
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProjectControllerImplTest {

    @Test
    fun addedTimeEntryIsReadBackByTheTimeCardSync() {
        AppRunner.startServer()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // the session LoginActivity stores after signing in as dev.patel (1016)
        val token = StandInServer.tokenFor(1016)
        ProfileHelper.setUserId(activity, 1016)
        ProfileHelper.setAuthToken(activity, token)
        AuthPref.setLoginStatus(activity, true)
        AuthPref.setAuthToken(activity, token)

        // as AddTimeCardActivity.saveTimeCard builds it, then its listener syncs today's time cards
        val title = "Review " + System.nanoTime()
        // The title is made unique with nanoTime, so single() below finds exactly this entry even
        // if the server kept entries from other runs. task_hours is sent as the text 1.30 and must
        // come back unchanged.
        val params = hashMapOf<String, Any>("user_id" to 1016L, "project_id" to 1L,
            "task_date" to CalendarUtils.format(CalendarUtils.yyyyMMddFormat), "task_hours" to "1.30",
            "task_title" to title, "task_desc" to "Reviewed the time card screen")
        // Set inside the listener only after the sync call returns, so the wait ends only once
        // syncing has finished.
        var synced = false
        val controller = NetworkFactory.getProjectController(activity)
        controller.setResponseListener(ResponseListener<BaseEntity> {
            SyncTimeEntryService.fetchTimeCardEntry(activity)
            synced = true
        })
        controller.addOrUpdateTimeTrackerEntry(params)
        // The loop idles the main looper so posted callbacks run, and sleeps between rounds for
        // background work. After ten seconds without an answer, check() fails with "no answer".
        val end = System.currentTimeMillis() + 10_000
        while (!synced) {
            check(System.currentTimeMillis() < end) { "no answer" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        // single() fails if the sync stored no card or several cards with this title.
        val card = RepositoryFactory.getTimeCardRepository(activity).getTimeCards()!!.single { it.taskTitle == title }
        assertEquals("1.30", card.taskHours)
        assertEquals(1L, card.projectId)
        // The stored user id must equal the user_id sent in the request.
        assertEquals(1016L, card.tskUserId)
    }
}
