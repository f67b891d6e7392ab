/*
 * Checks where the splash screen leads: to the sign-in form when logged out, and to the main
 * screen when already signed in. Each test compares the class of the activity that launching the
 * splash ends on.
 */
package com.torvevex.devcomm.view.activity

import androidx.test.core.app.ApplicationProvider
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.testing.AppRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun loggedOutStartShowsTheSignInForm() {
        AppRunner.startServer()
        // the app keeps its preference stores in statics, which outlive a test: start logged out
        AuthPref.setLoginStatus(ApplicationProvider.getApplicationContext(), false)
        val screen = AppRunner.launch(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java, screen.javaClass)
    }

    @Test
    fun signedInUserStartingAgainGoesStraightToTheMainScreen() {
        // signIn leaves the login status set, so starting the splash again skips the form.
        AppRunner.signIn()
        assertEquals(MainActivity::class.java, AppRunner.launch(SplashActivity::class.java).javaClass)
    }
}
