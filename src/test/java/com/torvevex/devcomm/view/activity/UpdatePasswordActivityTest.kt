/*
 * Tests the change-password screen reached from the settings tab. Wrong, empty or unchanged
 * entries are refused with messages and the screen stays open. A correct change closes the screen
 * and makes the next sign-in accept only the new password. The server is reset after each test,
 * which restores the seeded password.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdatePasswordActivityTest {

    @After
    fun resetServer() = StandInServer.reset()

    private fun openChangePassword(): Activity {
        val main = AppRunner.signIn()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_settings
        AppRunner.follow(main, 1)
        main.findViewById<View>(R.id.btnUpdatePassword).performClick()
        return AppRunner.follow(main, 1).also { assertEquals(UpdatePasswordActivity::class.java, it.javaClass) }
    }

    /**
     * save fills both fields and taps the button, and callers then read the errors, the dialog or
     * the finishing state.
     */
    private fun save(screen: Activity, current: String, new: String) {
        screen.findViewById<EditText>(R.id.edtCurrentPassword).setText(current)
        screen.findViewById<EditText>(R.id.edtNewPassword).setText(new)
        screen.findViewById<View>(R.id.btnSavePassword).performClick()
        AppRunner.follow(screen, 2)
    }

    @Test
    fun wrongCurrentPasswordShowsTheServerMessageAndTheRightOneChangesTheSignIn() {
        val screen = openChangePassword()
        save(screen, "not-my-password", "dev-2027")
        // The server's refusal message is shown in a dialog and read from its standard message
        // view.
        assertEquals("Current password is incorrect",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertFalse(screen.isFinishing)

        save(screen, "dev-2026", "dev-2027")
        assertTrue(screen.isFinishing)

        // the next sign-in needs the new password
        AuthPref.logout(screen)
        val login = AppRunner.launch(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.edtLoginEmail).setText("dev.patel")
        login.findViewById<EditText>(R.id.edtLoginPassword).setText("dev-2026")
        login.findViewById<View>(R.id.btnSignIn).performClick()
        // With the old password the sign-in fails and the login screen stays in front.
        assertEquals(LoginActivity::class.java, AppRunner.follow(login, 2).javaClass)
        login.findViewById<EditText>(R.id.edtLoginPassword).setText("dev-2027")
        login.findViewById<View>(R.id.btnSignIn).performClick()
        // The new password leads on to the main screen.
        assertEquals(MainActivity::class.java, AppRunner.follow(login, 2).javaClass)
    }

    @Test
    fun emptyOrUnchangedPasswordsAreRefusedBeforeAnyRequest() {
        val screen = openChangePassword()
        save(screen, "", "")
        // Both empty fields get their own error in the same attempt.
        assertEquals("Please enter current password", screen.findViewById<EditText>(R.id.edtCurrentPassword).error?.toString())
        assertEquals("Please enter new password", screen.findViewById<EditText>(R.id.edtNewPassword).error?.toString())
        save(screen, "not-my-password", "not-my-password")
        // Equal current and new values are refused, with the error on the new-password field.
        assertEquals("Current password and new password should not be same",
            screen.findViewById<EditText>(R.id.edtNewPassword).error?.toString())
        assertFalse(screen.isFinishing)
        // The server's record for contact 1016 still holds the seeded password, so no change
        // request got through.
        assertEquals("dev-2026", StandInServer.data().getAsJsonArray("contacts")
            .map { it.asJsonObject }.first { it["id"].asLong == 1016L }["password"].asString)
    }
}
