package com.torvevex.devcomm.receiver.alarm

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.preferences.PreferenceFactory
import com.google.gson.JsonParser
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class Morning0900AlarmReceiverTest {

    /**
     * A getter, so each read reaches the current test application's manager.
     */
    private val notifications get() = AppRunner.context.getSystemService(NotificationManager::class.java)

    private fun shown(): List<Notification> = shadowOf(notifications).allNotifications

    private fun text(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /** Signs in (its sync also runs the morning's reminders), then clears what they showed and stored. */
    private fun signedInWithNothingShown() {
        AppRunner.signIn()
        // Sign-in's sync already runs the morning reminders, so its notifications and stored
        // entries are cleared here, leaving only what the alarm adds.
        notifications.cancelAll()
        RepositoryFactory.getFCMNotificationRepository(AppRunner.context).clearAll()
    }

    @Test
    fun morningAlarmShowsBirthdaysAnniversariesAndTheDaysEvents() {
        signedInWithNothingShown()
        assertTrue(AppRunner.fireAlarm(Morning0900AlarmReceiver::class.java))
        val texts = shown().map { text(it) }
        // Picks the birthday notification by its text; its single action is the one the test taps.
        val birthday = shown().first { text(it) == "It's Ravi Desai's birthday today." }
        assertEquals("Send message", birthday.actions.single().title)
        // a device with WhatsApp: its send link opens there
        val whatsApp = ComponentName("com.whatsapp", "com.whatsapp.Main")
        // The filter takes VIEW intents with the default category for https on that host, the kind
        // of intent that the action's send starts.
        shadowOf(AppRunner.context.packageManager).apply {
            addActivityIfNotPresent(whatsApp)
            addIntentFilterForActivity(whatsApp, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https"); addDataAuthority("api.whatsapp.com", null) })
        }
        birthday.actions.single().actionIntent.send()
        AppRunner.idle()
        // The started activity's data must be the send link, carrying the colleague's phone number
        // and a text parameter.
        assertTrue(shadowOf(AppRunner.context).nextStartedActivity.dataString!!.startsWith("https://api.whatsapp.com/send?phone=+919825010114&text="))
        // The list of texts is the failure message, so a failing run shows what was posted.
        assertTrue(texts.toString(), "Ravi Desai has just completed 9 years in service." in texts)
        assertTrue(texts.toString(), texts.any { it.startsWith("You have ") && it.endsWith(" events today") })
        val stored = RepositoryFactory.getFCMNotificationRepository(AppRunner.context).getNotificationList().orEmpty().map { it.title }
        // Compared as a set: exactly these three titles, in any order.
        assertEquals(setOf("Birthday Reminder", "Work Anniversary", "Rediscover this day"), stored.toSet())
    }

    @Test
    fun switchesOffKeepTheirRemindersAway() {
        signedInWithNothingShown()
        PreferenceFactory.getSettingPrefInstance(AppRunner.context).apply {
            // Only the birthday and daily switches are turned off; the work anniversary reminder
            // has no switch set here and must still show.
            put("setting.birthday_reminder", false)
            put("setting.daily_reminder", false)
        }
        assertTrue(AppRunner.fireAlarm(Morning0900AlarmReceiver::class.java))
        val texts = shown().map { text(it) }
        assertTrue(texts.toString(), texts.none { it.contains("birthday") || it.endsWith("events today") })
        assertTrue(texts.toString(), "Ravi Desai has just completed 9 years in service." in texts)
    }

    @Test
    fun ownBirthdayAndWorkAnniversaryAreWished() {
        AppRunner.signIn("ravi.desai", "ravi-2026") // born and hired on this day
        notifications.cancelAll()
        assertTrue(AppRunner.fireAlarm(Morning0900AlarmReceiver::class.java))
        // The wishes are read by notification id, 10000 for the birthday and 20000 for the
        // anniversary, and compared with the app's own strings.
        assertEquals(AppRunner.context.getString(R.string.message_birthday_wish), text(shadowOf(notifications).getNotification(10000)))
        assertEquals(AppRunner.context.getString(R.string.message_work_anniversary_wish), text(shadowOf(notifications).getNotification(20000)))
    }

    @Test
    fun teammatesOnLeaveTodayAreNamed() {
        AppRunner.startServer()
        // Reset gives fresh data, to which an approved full-day sick leave for today, requested by
        // user 12, is then added.
        StandInServer.reset()
        val today = LocalDate.now().toString()
        synchronized(StandInServer::class.java) {
            StandInServer.data().getAsJsonArray("timeoffs").add(JsonParser.parseString("""{"timeoff_id":90,"requested_by":12,"leave_type":"SL",
                "start_date":"$today","end_date":"$today","hours":"9","full_day":true,"details":"Fever","status":"Approved",
                "created_on":"$today 08:00:00","workflow":[{"user_id":7,"status":"Approved","updated_on":"$today 08:30:00"}]}"""))
        }
        // The reset in finally drops the added time-off even if an assertion fails.
        try {
            signedInWithNothingShown()
            assertTrue(AppRunner.fireAlarm(Morning0900AlarmReceiver::class.java))
            // Exactly one notification must carry the team leave title, and its text must name the
            // teammate on leave.
            val leave = shown().single { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() == "Leave Reminder (Team Development)" }
            assertTrue(text(leave), text(leave).contains("Emily Brooks"))
        } finally {
            StandInServer.reset()
        }
    }
}
