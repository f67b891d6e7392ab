/*
 * Checks the two refusals of the attendance sheet widget by the toast it shows after a tap: signed
 * in without a Google account, and not signed in at all.
 */
package com.torvevex.devcomm.appwidget

import android.view.View
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AttendanceWidgetProviderTest {

    /** Places the widget, taps it and returns the toast it shows. */
    private fun tapNewWidget(): String? {
        val widget = AppRunner.addWidget(AttendanceWidgetProvider::class.java, R.layout.app_widget_attendance_sheet)
        AppRunner.widgetView(widget).findViewById<View>(R.id.lytAttendanceWidget).performClick()
        // Idles repeatedly so work queued by the click has run before the latest toast is read.
        repeat(5) { AppRunner.idle() }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun withoutAGoogleAccountTheWidgetSaysSo() {
        AppRunner.signIn()
        assertEquals("The attendance sheet is not connected", tapNewWidget())
    }

    @Test
    fun signedOutTheWidgetAsksToSignIn() {
        // Only the server is started and nobody signs in, so the widget finds no session.
        AppRunner.startServer()
        assertEquals("Please sign in to DevComm first", tapNewWidget())
    }
}
