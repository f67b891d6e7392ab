/*
 * Drives the feedback form end to end under Robolectric. feedbackForm signs in and walks through
 * App settings to FeedbackActivity, and each test types into the feedback field, taps send and
 * reads StandInServer's mail_sent list. Both tests count the mails before acting and compare
 * afterwards, so mail left earlier in the same server data doesn't change the result.
 */
package com.torvevex.devcomm.view.fragment

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.pref
import com.torvevex.devcomm.testing.openAppSettings
import com.torvevex.devcomm.constants.AppConstants
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.FeedbackActivity
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SendFeedbackFragmentTest {

    /** Signs in and goes Settings tab → App settings → Send feedback. */
    private fun feedbackForm(): Activity {
        val main = AppRunner.signIn()
        val settings = openAppSettings(main)
        settings.pref<androidx.preference.Preference>(R.string.key_send_feedback).performClick()
        val form = AppRunner.follow(settings)
        // The class check makes the helper fail at once if the feedback entry opened any screen
        // other than FeedbackActivity.
        assertEquals(FeedbackActivity::class.java, form.javaClass)
        return form
    }

    /**
     * Reads under a lock on the StandInServer class, the same monitor other tests hold while
     * editing its data, and maps each mail_sent entry to a JSON object.
     */
    private fun mailsSent() = synchronized(StandInServer::class.java) { StandInServer.data().getAsJsonArray("mail_sent").map { it.asJsonObject } }

    @Test
    fun writtenFeedbackIsMailedToTheAppTeam() {
        val form = feedbackForm()
        val before = mailsSent().size
        form.findViewById<EditText>(R.id.edtFeedback).setText("The calendar widget is great")
        form.findViewById<View>(R.id.btnSendFeedback).performClick()
        // The form closes as soon as send is tapped; the mail shows up only after idle lets the
        // pending work run.
        assertTrue(form.isFinishing)
        AppRunner.idle()
        // drop(before) skips older mails, and single() fails if no mail or more than one mail was
        // sent by this tap.
        val mail = mailsSent().drop(before).single()
        assertTrue(mail.get("subject").asString.contains("feedback"))
        assertTrue(mail.get("html_body").asString.startsWith("The calendar widget is great"))
        assertEquals("dev.patel@company.example", mail.get("from").asString)
        assertEquals(AppConstants.Email.APP_TEAM_EMAIL, mail.getAsJsonArray("to")[0].asString)
    }

    @Test
    fun emptyFeedbackIsRefused() {
        val form = feedbackForm()
        val before = mailsSent().size
        // Text of spaces only counts as empty: the field shows an error, the form stays open and
        // the mail count is unchanged.
        form.findViewById<EditText>(R.id.edtFeedback).setText("   ")
        form.findViewById<View>(R.id.btnSendFeedback).performClick()
        AppRunner.idle()
        assertEquals("Please write your feedback", form.findViewById<EditText>(R.id.edtFeedback).error)
        assertFalse(form.isFinishing)
        assertEquals(before, mailsSent().size)
    }
}
