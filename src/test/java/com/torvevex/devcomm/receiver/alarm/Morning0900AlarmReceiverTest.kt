package com.torvevex.devcomm.receiver.alarm

import android.app.Notification
import android.app.NotificationManager
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.preferences.PreferenceFactory
import com.torvevex.devcomm.testing.AppRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Morning0900AlarmReceiverTest {

    private val notifications get() = AppRunner.context.getSystemService(NotificationManager::class.java)

    private fun shown(): List<Notification> = shadowOf(notifications).allNotifications

    private fun text(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /** Signs in (its sync also runs the morning's reminders), then clears what they showed and stored. */
    private fun signedInWithNothingShown() {
        AppRunner.signIn()
        notifications.cancelAll()
        RepositoryFactory.getFCMNotificationRepository(AppRunner.context).clearAll()
    }

    @Test
    fun morningAlarmShowsBirthdaysAnniversariesAndTheDaysEvents() {
        signedInWithNothingShown()
        assertTrue(AppRunner.fireAlarm(Morning0900AlarmReceiver::class.java))
        val texts = shown().map { text(it) }
        val birthday = shown().first { text(it) == "It's Ravi Desai's birthday today." }
        assertEquals("Send message", birthday.actions.single().title)
        assertTrue(texts.toString(), "Ravi Desai has just completed 9 years in service." in texts)
        assertTrue(texts.toString(), texts.any { it.startsWith("You have ") && it.endsWith(" events today") })
        val stored = RepositoryFactory.getFCMNotificationRepository(AppRunner.context).getNotificationList().orEmpty().map { it.title }
        assertEquals(setOf("Birthday Reminder", "Work Anniversary"), stored.toSet())
    }

    @Test
    fun switchesOffKeepTheirRemindersAway() {
        signedInWithNothingShown()
        PreferenceFactory.getSettingPrefInstance(AppRunner.context).apply {
            put("setting.birthday_reminder", false)
            put("setting.daily_reminder", false)
        }
        assertTrue(AppRunner.fireAlarm(Morning0900AlarmReceiver::class.java))
        val texts = shown().map { text(it) }
        assertTrue(texts.toString(), texts.none { it.contains("birthday") || it.endsWith("events today") })
        assertTrue(texts.toString(), "Ravi Desai has just completed 9 years in service." in texts)
    }
}
