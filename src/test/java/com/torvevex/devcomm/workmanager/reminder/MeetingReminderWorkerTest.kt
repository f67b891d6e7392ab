/*
 * Checks the meeting reminders that the meeting sync schedules. Each test signs in against freshly
 * reset StandInServer data, runs delayed work so the reminders come due, and finds the posted
 * notifications by their text. The first test follows the start reminder into
 * MeetingDetailActivity and the end reminder's Add hours action into AddTimeCardActivity. The
 * second breaks the server's meeting data and checks that a stored meeting still gets its
 * reminder.
 */
package com.torvevex.devcomm.workmanager.reminder

import android.app.Notification
import android.app.NotificationManager
import android.widget.EditText
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.testing.openMeetings
import com.torvevex.devcomm.view.activity.AddTimeCardActivity
import com.torvevex.devcomm.view.activity.MeetingDetailActivity
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeetingReminderWorkerTest {

    @Test
    fun reminderOpensTheDetailAndAProjectMeetingsEndOffersItsHoursForTheTimeCard() {
        AppRunner.startServer()
        // Resetting the data keeps edits made by other tests from leaking into this one.
        StandInServer.reset()
        AppRunner.signIn()
        // the meeting sync scheduled the reminders; their time comes
        AppRunner.runWork(delayed = true)
        // Repeated idle passes let any work queued by the reminders finish before the tray is
        // read.
        repeat(3) { AppRunner.idle() }
        val shown = shadowOf(AppRunner.context.getSystemService(NotificationManager::class.java)).allNotifications
        fun text(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

        val start = shown.first { text(it) == "Your meeting \"Checkout review\" is about to start" }
        // savedIntent is the intent wrapped in the PendingIntent, so launching it does what a tap
        // on the notification would.
        val detail = AppRunner.launch(MeetingDetailActivity::class.java, shadowOf(start.contentIntent).savedIntent)
        assertTrue("Video call" in AppRunner.visibleTexts(detail))

        val over = shown.first { text(it).startsWith("Your meeting \"Checkout review\" is over") }
        val addHours = over.actions.first { it.title == AppRunner.context.getString(R.string.action_add_hours) }
        val timeCard = AppRunner.launch(AddTimeCardActivity::class.java, shadowOf(addHours.actionIntent).savedIntent)
        // The time card form is filled from the meeting: 1.0 hours, and the title and description
        // on two lines.
        assertEquals("1.0", timeCard.findViewById<EditText>(R.id.edtTaskHours).text.toString())
        assertEquals("Checkout review\nReview the checkout flow", timeCard.findViewById<EditText>(R.id.edtTaskDesc).text.toString())
        // a meeting without a project gets no "Add hours"
        assertTrue(shown.none { text(it).startsWith("Your meeting \"Design sync\" is over") })
        // The meeting without a project still gets its start reminder.
        assertTrue(shown.any { text(it) == "Your meeting \"Design sync\" is about to start" })
    }

    @Test
    fun aMeetingSyncThatFailsKeepsTheRemindersOfTheStoredMeetings() {
        AppRunner.startServer()
        StandInServer.reset()
        AppRunner.signIn()
        // the server answers the next meeting sync with an error
        StandInServer.data().addProperty("meetings", "unavailable")
        openMeetings()
        AppRunner.runWork(delayed = true)
        repeat(3) { AppRunner.idle() }
        val shown = shadowOf(AppRunner.context.getSystemService(NotificationManager::class.java)).allNotifications
        // The start reminder for a meeting stored at sign-in must still appear after the failing
        // sync.
        assertTrue(shown.any { it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == "Your meeting \"Checkout review\" is about to start" })
    }
}
