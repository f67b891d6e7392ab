package com.torvevex.devcomm

import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command (not a test: Surefire runs it only when named with -Dtest=StartApp). Starts the
 * stand-in server, launches the launcher activity as Android would, lets it run its start-up and prints the screen
 * it reaches with its visible texts.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        AppRunner.startServer()
        val screen = AppRunner.launch(SplashActivity::class.java)
        println("Screen: " + screen.javaClass.simpleName)
        AppRunner.visibleTexts(screen).forEach { println("  " + it) }
    }
}
