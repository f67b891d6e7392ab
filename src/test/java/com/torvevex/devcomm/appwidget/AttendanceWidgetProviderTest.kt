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

    @Test
    fun withoutAGoogleAccountTheWidgetSaysSo() {
        AppRunner.signIn()
        val widget = AppRunner.addWidget(AttendanceWidgetProvider::class.java, R.layout.app_widget_attendance_sheet)
        AppRunner.widgetView(widget).findViewById<View>(R.id.lytAttendanceWidget).performClick()
        repeat(5) { AppRunner.idle() }
        assertEquals("The attendance sheet is not connected", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun signedOutTheWidgetAsksToSignIn() {
        AppRunner.startServer()
        val widget = AppRunner.addWidget(AttendanceWidgetProvider::class.java, R.layout.app_widget_attendance_sheet)
        AppRunner.widgetView(widget).findViewById<View>(R.id.lytAttendanceWidget).performClick()
        repeat(5) { AppRunner.idle() }
        assertEquals("Please sign in to DevComm first", ShadowToast.getTextOfLatestToast())
    }
}
