/*
 * Checks the app lock under Robolectric with the KeyguardManager shadow reporting a secure device.
 * Turning the device-lock setting on asks for the device credential. After that, the main screen
 * asks again only when the app comes back after more than ten seconds away. credentialAsked pops
 * queued started-for-result intents until one carries the confirm-credential action, so an intent
 * it returns is not seen again.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.preference.SwitchPreference
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.pref
import com.torvevex.devcomm.testing.openAppSettings
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.testing.AppRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CoreActivityTest {

    /** The device-credential screen that [activity] started for a result since the last look, if any. */
    private fun credentialAsked(activity: Activity): Intent? =
        generateSequence { shadowOf(activity).nextStartedActivityForResult }.map { it.intent }
            .firstOrNull { it.action == KeyguardManager::class.java.getField("ACTION_CONFIRM_DEVICE_CREDENTIAL").get(null) }

    @Test
    fun appLockAsksForTheDeviceCredentialAfterTenSecondsAwayAndACancelClosesTheScreen() {
        // the device has a screen lock
        shadowOf(AppRunner.context.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        val main = AppRunner.signIn()
        val settings = openAppSettings(main)
        val lock = settings.pref<SwitchPreference>(R.string.key_device_lock)
        lock.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRunner.idle()
        val confirm = credentialAsked(settings)!!
        // Feeding RESULT_OK back is what checks the switch and stores the setting in SettingPref.
        shadowOf(settings).receiveResult(confirm, Activity.RESULT_OK, null)
        assertTrue(lock.isChecked)
        assertTrue(SettingPref.getAppLock(settings))

        // back within ten seconds: no prompt
        AppRunner.leaveAndReturn(seconds = 2)
        // Two seconds is under the ten-second limit, so nothing is started.
        assertNull(credentialAsked(main))
        // back after more than ten seconds: the device credential is asked for; a cancel closes the screen
        AppRunner.leaveAndReturn(seconds = 11)
        val prompt = credentialAsked(main)!!
        assertFalse(main.isFinishing)
        // A cancelled credential result finishes the main screen.
        shadowOf(main).receiveResult(prompt, Activity.RESULT_CANCELED, null)
        assertTrue(main.isFinishing)
    }

    @Test
    fun withAppLockOffComingBackAsksNothing() {
        shadowOf(AppRunner.context.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        val main = AppRunner.signIn()
        // Eleven seconds away would trigger the prompt if the lock were on; here it stays off.
        AppRunner.leaveAndReturn(seconds = 11)
        assertNull(credentialAsked(main))
        assertFalse(main.isFinishing)
    }
}
