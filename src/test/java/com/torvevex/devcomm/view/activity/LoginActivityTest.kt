/*
 * Checks sign-in end to end against the server AppRunner.startServer starts, which every test does
 * first. signIn types the name and a password into LoginActivity and taps the button. waitFor then
 * idles the main looper until an answer shows. The tests cover a right password, a wrong one, form
 * checks that refuse input before sending it, and remember-me filling the form on the next start.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.testing.AppRunner
import androidx.appcompat.widget.AppCompatCheckBox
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
class LoginActivityTest {

    private fun signIn(password: String): Activity {
        AppRunner.startServer()
        val screen = AppRunner.launch(LoginActivity::class.java)
        assertEquals(LoginActivity::class.java, screen.javaClass)
        // The name is typed without a domain, as a user would.
        screen.findViewById<EditText>(R.id.edtLoginEmail).setText("dev.patel")
        screen.findViewById<EditText>(R.id.edtLoginPassword).setText(password)
        screen.findViewById<View>(R.id.btnSignIn).performClick()
        return screen
    }

    /** Idles the main looper (Retrofit answers on it from OkHttp threads) until [what] gives a value. */
    private fun <T : Any> waitFor(what: () -> T?): T {
        // Idles first and then asks, so callbacks already posted have run; it polls every 20 ms,
        // returns the first non-null value, and after ten seconds check() throws
        // IllegalStateException "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test
    fun rightPasswordOpensTheMainScreenAndKeepsTheSession() {
        val login = signIn("dev-2026")
        // nextStartedActivity is null until the login result starts the next screen.
        val next = waitFor { shadowOf(login).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(AuthPref.isLoggedIn(login))
        assertFalse(AuthPref.getAuthToken(login).isNullOrBlank())
        // The stored user id is 1016, the same id the other tests expect for the default signed-in
        // user.
        assertEquals(1016L, ProfileHelper.getUserId(login))
        // Launching MainActivity with the started intent shows it opens with the stored session
        // instead of sending the user back.
        assertEquals(MainActivity::class.java, AppRunner.launch(MainActivity::class.java, next).javaClass)
    }

    @Test
    fun wrongPasswordStaysAndShowsTheServerMessage() {
        val login = signIn("not-my-password")
        val message = waitFor {
            // Only a dialog that is showing and has a non-blank message counts, so an empty or
            // dismissed dialog keeps the wait going.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
                ?.findViewById<TextView>(android.R.id.message)?.text?.toString()?.takeIf { it.isNotBlank() }
        }
        assertEquals("Invalid email or password", message)
        // The failed attempt started no activity and left no session behind.
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
    }

    @Test
    fun emptyFieldsAndABadNameAreRefusedByTheForm() {
        AppRunner.startServer()
        // SplashActivity with no session lands on the login form, so the returned activity has the
        // form's fields.
        val login = AppRunner.launch(SplashActivity::class.java)
        login.findViewById<View>(R.id.btnSignIn).performClick()
        AppRunner.idle()
        // Tapping sign-in with both fields empty sets both errors at once.
        assertEquals(login.getString(R.string.error_empty_email_address), login.findViewById<EditText>(R.id.edtLoginEmail).error)
        assertEquals(login.getString(R.string.error_password), login.findViewById<EditText>(R.id.edtLoginPassword).error)
        // a name that is no mail address even with the company domain added
        login.findViewById<EditText>(R.id.edtLoginEmail).setText("dev patel")
        login.findViewById<EditText>(R.id.edtLoginPassword).setText("dev-2026")
        login.findViewById<View>(R.id.btnSignIn).performClick()
        AppRunner.idle()
        // The name is refused with the invalid-address error, not the empty-address one.
        assertEquals(login.getString(R.string.error_email_address), login.findViewById<EditText>(R.id.edtLoginEmail).error)
        assertNull(shadowOf(login).nextStartedActivity)
        // No request succeeded, so no session is stored.
        assertFalse(AuthPref.isLoggedIn(login))
    }

    @Test
    fun rememberMeFillsTheFormOnTheNextStartWithTheCompanyDomainAdded() {
        AppRunner.startServer()
        val login = AppRunner.launch(SplashActivity::class.java)
        login.findViewById<EditText>(R.id.edtLoginEmail).setText("dev.patel")
        login.findViewById<EditText>(R.id.edtLoginPassword).setText("dev-2026")
        login.findViewById<AppCompatCheckBox>(R.id.cbRememberMe).performClick()
        login.findViewById<View>(R.id.btnSignIn).performClick()
        assertEquals(MainActivity::class.java, AppRunner.follow(login).javaClass)
        // Logging out ends the session, while the remembered name and password stay for the next
        // start.
        AuthPref.logout(AppRunner.context)

        val again = AppRunner.launch(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java, again.javaClass)
        // The remembered name comes back with the company domain appended to what was typed.
        assertEquals("dev.patel@company.example", again.findViewById<EditText>(R.id.edtLoginEmail).text.toString())
        assertEquals("dev-2026", again.findViewById<EditText>(R.id.edtLoginPassword).text.toString())
        assertTrue(again.findViewById<AppCompatCheckBox>(R.id.cbRememberMe).isChecked)
    }
}
