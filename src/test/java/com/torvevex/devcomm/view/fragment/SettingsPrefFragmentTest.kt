/*
 * Exercises the preference screen behind App settings: reminder switches, the expertise interval
 * list, the developer-mode tap counter on the version entry, and entries that launch other screens
 * or apps. appSettings signs in as a chosen user and opens the screen. The tests then click
 * preferences and read the results back through SettingPref and ProfileHelper, or fire
 * QuarterlyAlarmReceiver to see whether the expertise reminder is posted. In those alarm checks
 * the preference has to be set before the alarm fires, because the reminder reflects the values at
 * that moment.
 */
package com.torvevex.devcomm.view.fragment

import android.app.Notification
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.pref
import com.torvevex.devcomm.testing.openAppSettings
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.receiver.alarm.QuarterlyAlarmReceiver
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsPrefFragmentTest {

    /** Signs in, opens the Settings tab and taps App settings. */
    private fun appSettings(user: String = "dev.patel", password: String = "dev-2026") = openAppSettings(AppRunner.signIn(user, password))

    @Test
    fun reminderSwitchesAreSavedWhereTheRemindersReadThem() {
        val screen = appSettings()
        val ctx = AppRunner.context
        // Birthday starts on, so reading it as off after the click below proves the switch writes
        // where SettingPref reads.
        assertTrue(SettingPref.getBirthdayReminder(ctx))
        // One click toggles each of these four switches to off; the attendance switch below ends
        // up on after its single click.
        for (key in listOf(R.string.key_daily_notification, R.string.key_birthday_reminder, R.string.key_work_anniversary_reminder,
                R.string.key_update_expertise_reminder)) screen.pref<SwitchPreference>(key).performClick()
        screen.pref<SwitchPreference>(R.string.key_attendance_reminder).performClick()
        assertFalse(SettingPref.getDailyReminder(ctx))
        assertFalse(SettingPref.getBirthdayReminder(ctx))
        assertFalse(SettingPref.getWorkAnniversaryReminder(ctx))
        assertFalse(SettingPref.getUpdateExpertise(ctx))
        assertTrue(SettingPref.getAttendanceReminder(ctx))
        // the interval shows only while the expertise reminder is on
        assertFalse(screen.pref<ListPreference>(R.string.key_update_expertise_filter).isVisible)
    }

    @Test
    fun expertiseIntervalAndSwitchDecideWhetherTheExpertiseReminderShows() {
        // john.carter last updated his expertise 60 days ago
        val screen = appSettings("john.carter", "john-2026")
        // Reminders are counted by their text, so notifications of other kinds don't affect the
        // count.
        val notifications = shadowOf(screen.getSystemService(android.app.NotificationManager::class.java))
        fun expertiseReminders() = notifications.allNotifications.count {
            it.extras.getCharSequence(Notification.EXTRA_TEXT)?.contains("it's time to update now") == true }
        assertTrue(AppRunner.fireAlarm(QuarterlyAlarmReceiver::class.java))
        // With the default interval, a last update 60 days ago produces no reminder.
        assertEquals(0, expertiseReminders())

        val interval = screen.pref<ListPreference>(R.string.key_update_expertise_filter)
        interval.performClick()
        AppRunner.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        AppRunner.idle()
        // Picking list position 2 stores 30 and sets the summary to "30 Days". Since 60 days is
        // past 30, the next alarm posts exactly one reminder.
        assertEquals(30, SettingPref.getUpdateExpertiseInterval(screen))
        assertEquals("30 Days", interval.summary)
        assertTrue(AppRunner.fireAlarm(QuarterlyAlarmReceiver::class.java))
        assertEquals(1, expertiseReminders())

        // Turning the expertise switch off hides the interval and stops the reminder, even though
        // the interval would still allow it.
        screen.pref<SwitchPreference>(R.string.key_update_expertise_reminder).performClick()
        assertFalse(interval.isVisible)
        // cancelAll clears the earlier reminder, so the zero count below measures only this alarm.
        screen.getSystemService(android.app.NotificationManager::class.java).cancelAll()
        assertTrue(AppRunner.fireAlarm(QuarterlyAlarmReceiver::class.java))
        assertEquals(0, expertiseReminders())
    }

    @Test
    fun sevenTapsOnTheVersionTurnOnDeveloperMode() {
        val screen = appSettings()
        val version = screen.pref<Preference>(R.string.key_app_version)
        // After six taps the toast says one tap is left and the mode is still off. The seventh tap
        // turns it on and adds the Developer Mode suffix to the summary.
        repeat(6) { version.performClick() }
        assertEquals("You are 1 steps away from being a developer", ShadowToast.getTextOfLatestToast())
        assertFalse(ProfileHelper.isDeveloperModeEnabled(screen))
        version.performClick()
        assertTrue(ProfileHelper.isDeveloperModeEnabled(screen))
        assertEquals("6.8.3 | Developer Mode", version.summary)
    }

    @Test
    fun changeLogPlayStoreAndFeedbackEntriesOpenTheirTargets() {
        val screen = appSettings()
        screen.pref<Preference>(R.string.key_change_log).performClick()
        val changeLog = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, changeLog.action)
        assertEquals("https://app.example/changelog", changeLog.dataString)

        // without a store app on the device the entry says so; with one it opens the app's page
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torvevex.devcomm"))
        // On the first click nothing resolves the market intent, so the entry shows the
        // not-installed toast.
        screen.pref<Preference>(R.string.key_play_store).performClick()
        assertEquals("Play store is not installed", ShadowToast.getTextOfLatestToast())
        // Registering a resolver for this exact market URI makes the package manager report a
        // store app, so the second click starts the intent.
        shadowOf(screen.packageManager).addResolveInfoForIntent(store,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" } })
        screen.pref<Preference>(R.string.key_play_store).performClick()
        // Only the data URI is compared, so flags or a target package on the intent don't matter.
        assertEquals(store.data, shadowOf(screen).nextStartedActivity.data)

        screen.pref<Preference>(R.string.key_send_feedback).performClick()
        // Send feedback opens FeedbackActivity by explicit component.
        assertEquals(FeedbackActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
