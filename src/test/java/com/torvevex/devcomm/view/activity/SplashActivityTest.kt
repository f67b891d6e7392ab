package com.torvevex.devcomm.view.activity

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
        val screen = AppRunner.launch(SplashActivity::class.java)
        assertEquals(LoginActivity::class.java, screen.javaClass)
    }
}
