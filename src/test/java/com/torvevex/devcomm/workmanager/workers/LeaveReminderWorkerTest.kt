/*
 * Checks the per-team leave reminder that the morning alarm posts. Before each test the server
 * data is reset. The test then adds two approved time-offs for today while holding a lock on
 * StandInServer's class, signs in, clears the tray and fires Morning0900AlarmReceiver. It reads
 * the reminders by title in the order they were posted.
 */
package com.torvevex.devcomm.workmanager.workers

import android.app.Notification
import android.app.NotificationManager
import com.google.gson.JsonParser
import com.torvevex.devcomm.receiver.alarm.Morning0900AlarmReceiver
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class LeaveReminderWorkerTest {

    @Before
    fun freshServerData() {
        AppRunner.startServer()
        StandInServer.reset()
    }

    @Test
    fun theMorningAlarmTellsOfTeammatesOnLeaveTodayFullAndHalfDay() {
        // approved time off today for two of dev.patel's Development teammates: Ravi all day, Emily (8 h a day) half
        val today = LocalDate.now().toString()
        // Locking on the class keeps this JSON edit from overlapping other code that locks on it.
        synchronized(StandInServer::class.java) {
            val timeOffs = StandInServer.data().getAsJsonArray("timeoffs")
            // full_day true should produce the full-day wording; full_day false with 4 of 8 daily
            // hours should produce the half-day wording.
            timeOffs.add(JsonParser.parseString("""{"timeoff_id":901,"requested_by":114,"leave_type":"CL","start_date":"$today","end_date":"$today",
                "hours":"9","full_day":true,"details":"Errand","status":"Approved","created_on":"$today 08:00:00","workflow":[]}"""))
            timeOffs.add(JsonParser.parseString("""{"timeoff_id":902,"requested_by":12,"leave_type":"CL","start_date":"$today","end_date":"$today",
                "hours":"4","full_day":false,"details":"Doctor","status":"Approved","created_on":"$today 08:00:00","workflow":[]}"""))
        }
        AppRunner.signIn()
        AppRunner.context.getSystemService(NotificationManager::class.java).cancelAll() // the sync after signing in showed them too
        val tray = shadowOf(AppRunner.context.getSystemService(NotificationManager::class.java))
        assertTrue(AppRunner.fireAlarm(Morning0900AlarmReceiver::class.java))

        val reminders = tray.allNotifications
            .filter { it.extras.getString(Notification.EXTRA_TITLE) == "Leave Reminder (Team Development)" }
            .map { it.extras.getString(Notification.EXTRA_TEXT) }
        // Order matters here: the full-day entry must come before the half-day one.
        assertEquals(listOf("Ravi Desai is on leave today.", "Emily Brooks is on half day leave today."), reminders)
    }
}
