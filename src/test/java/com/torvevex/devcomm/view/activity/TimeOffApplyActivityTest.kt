package com.torvevex.devcomm.view.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.JsonObject
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.time.DayOfWeek
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class TimeOffApplyActivityTest {

    @Before
    fun freshServerData() {
        AppRunner.startServer()
        StandInServer.reset()
    }

    /**
     * Reads the server's stored requests fresh on each call, so rows added by the form show up
     * here.
     */
    private fun timeOffs(): List<JsonObject> = StandInServer.data().getAsJsonArray("timeoffs").map { it.asJsonObject }

    /** The first of the first two working days ahead clear of dev.patel's request (in 10 and 11 days) and of the
     *  office's holidays (Christmas, Republic Day, the outing in 6 days). */
    private fun twoFreeWorkingDays(): LocalDate {
        val today = LocalDate.now()
        // taken holds the outing day and both days of the seeded request. The sequence starts
        // tomorrow and yields the first day that, with the day after it, is Monday to Friday
        // (DayOfWeek orders MONDAY first, so below SATURDAY), not taken and not a listed holiday.
        // Holidays are compared as monthValue * 100 + dayOfMonth, so month 3 day 7 becomes 307. If
        // today is a Thursday, Friday fails because Saturday follows, the weekend fails, and
        // Monday (today + 4) is chosen unless it is a holiday.
        val taken = setOf(today.plusDays(6), today.plusDays(10), today.plusDays(11))
        return generateSequence(today.plusDays(1)) { it.plusDays(1) }.first { d ->
            listOf(d, d.plusDays(1)).all { it.dayOfWeek < DayOfWeek.SATURDAY && it !in taken && it.monthValue * 100 + it.dayOfMonth !in setOf(1225, 126) }
        }
    }

    private fun openForm(): Pair<Activity, Activity> {
        val list = openFromDashboard(R.id.containerTimeOff)
        list.findViewById<View>(R.id.fabAddTimeOff).performClick()
        val form = AppRunner.follow(list)
        assertEquals(TimeOffApplyActivity::class.java, form.javaClass)
        // Both screens are returned because the list must later receive the form's result.
        return list to form
    }

    /** The user picks sick leave and attaches a prescription through the document chooser. */
    private fun attachPrescription(form: Activity) {
        form.findViewById<View>(R.id.rbtnSickLeave).performClick()
        // The storage permission is granted before the attach icon is tapped, so the form can go
        // on to open the chooser.
        shadowOf(AppRunner.context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        form.findViewById<View>(R.id.ivAddFile).performClick()
        // The attach icon starts a chooser for a result, and the test answers that request itself
        // below.
        val chooser = shadowOf(form).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val doc = Uri.parse("content://com.android.providers.downloads.documents/document/prescription.pdf")
        // Registering a stream for the uri lets the form read the bytes through its content
        // resolver, as if a provider served them.
        shadowOf(form.contentResolver).registerInputStream(doc, ByteArrayInputStream("%PDF-1.4 prescription".toByteArray()))
        // Delivering RESULT_OK with the uri as data is what a user's pick in the chooser returns.
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(doc))
    }

    @Test
    fun aSickLeaveWithItsDocumentReachesTheServerAndShowsInTheList() {
        val (list, form) = openForm()
        val today = LocalDate.now()
        val from = twoFreeWorkingDays()
        pickDate(form, R.id.edtFromDate, from)
        pickDate(form, R.id.edtToDate, from.plusDays(1))
        AppRunner.follow(form, 2)
        // Two working days give 18.0 hours, which is 9 per day.
        assertEquals("18.0", form.findViewById<TextView>(R.id.edttimeOffHours).text.toString())

        attachPrescription(form)

        val managers = form.findViewById<Spinner>(R.id.spnHodTl)
        // The manager is found by label, so the choice does not depend on the spinner's item
        // order.
        managers.setSelection((0 until managers.count).first { managers.getItemAtPosition(it) == "Ravi Desai" })
        form.findViewById<EditText>(R.id.edtTimeOffDetails).setText("Flu")
        shadowOf(form).clickMenuItem(R.id.action_save)
        AppRunner.follow(form, 3)

        // single also checks that the save created exactly one request with these details.
        val sent = timeOffs().single { it.get("details").asString == "Flu" }
        assertEquals(from.toString(), sent.get("start_date").asString)
        assertEquals("18.0", sent.get("hours").asString)
        assertEquals("SL", sent.get("leave_type").asString)
        // The first workflow step is expected to carry user id 114, the id for the manager chosen
        // above.
        assertEquals(114L, sent.getAsJsonArray("workflow")[0].asJsonObject.get("user_id").asLong)
        assertTrue(sent.get("document").asString.endsWith("prescription.pdf"))
        assertTrue(form.isFinishing)
        // The list started the form for a result. Feeding it RESULT_OK lets it react as after a
        // real return and load its rows again.
        shadowOf(list).receiveResult(shadowOf(list).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        AppRunner.follow(list, 2)
        val rowsShown = rows(list.findViewById(R.id.rv_basic))
        // The list shows only the current year, so a request starting next year must be absent,
        // and the test stops there.
        assertEquals(from.year == today.year, rowsShown.any { "Flu" in it }) // the list shows this year's
        if (from.year != today.year) return
        // its detail offers the document
        val rv = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_basic)
        val at = rowsShown.indexOfFirst { "Flu" in it }
        // Scrolling and idling lay out the row, so findViewHolderForAdapterPosition can return it.
        rv.scrollToPosition(at)
        AppRunner.idle()
        rv.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<View>(R.id.lytTimeOff).performClick()
        val detail = AppRunner.follow(list)
        assertTrue(detail.findViewById<View>(R.id.lnrAttachment).isShown)
    }

    @Test
    fun aMissingManagerOrReasonIsRefusedByTheForm() {
        val (_, form) = openForm()
        AppRunner.follow(form, 2)
        form.findViewById<View>(R.id.rbtnCasualLeave).performClick()
        val before = timeOffs().size
        shadowOf(form).clickMenuItem(R.id.action_save)
        AppRunner.follow(form, 2)
        // Saving with only a leave type leaves the reason and the manager empty. The errors appear
        // on the reason field and on the spinner's selected view.
        assertEquals(form.getString(R.string.error_please_enter_timeoff_details), form.findViewById<TextView>(R.id.edtTimeOffDetails).error?.toString())
        assertEquals(form.getString(R.string.please_select_tl_hod), (form.findViewById<Spinner>(R.id.spnHodTl).selectedView as TextView).error?.toString())
        // The request count is unchanged, so the refusal happens before anything is posted.
        assertEquals(before, timeOffs().size)
        assertFalse(form.isFinishing)
    }

    @Test
    fun halfDayIsOfferedForOneDayOnlyAndACasualLeaveIsSent() {
        val (_, form) = openForm()
        val day = twoFreeWorkingDays()
        pickDate(form, R.id.edtFromDate, day)
        pickDate(form, R.id.edtToDate, day.plusDays(1))
        AppRunner.follow(form, 2)
        // With a two-day range the half-day box is disabled. It is enabled only when both dates
        // are the same day.
        assertFalse(form.findViewById<View>(R.id.chkHalfDay).isEnabled)
        pickDate(form, R.id.edtToDate, day)
        AppRunner.follow(form, 2)
        assertEquals("9.0", form.findViewById<TextView>(R.id.edttimeOffHours).text.toString())
        assertTrue(form.findViewById<View>(R.id.chkHalfDay).isEnabled)
        form.findViewById<View>(R.id.chkHalfDay).performClick()
        // One day gives 9.0 hours, and ticking half day halves that to 4.5.
        assertEquals("4.5", form.findViewById<TextView>(R.id.edttimeOffHours).text.toString())

        form.findViewById<View>(R.id.rbtnCasualLeave).performClick()
        // Position 1 is chosen because the spinner's default selection counts as no manager, as
        // the previous test shows.
        form.findViewById<Spinner>(R.id.spnHodTl).setSelection(1)
        form.findViewById<EditText>(R.id.edtTimeOffDetails).setText("Bank visit")
        shadowOf(form).clickMenuItem(R.id.action_save)
        AppRunner.follow(form, 3)
        val sent = timeOffs().single { it.get("details").asString == "Bank visit" }
        // Start date, hours and leave type are checked together, and CL is the code stored for
        // casual leave.
        assertEquals(listOf(day.toString(), "4.5", "CL"), listOf(sent.get("start_date").asString, sent.get("hours").asString, sent.get("leave_type").asString))
    }

    @Test
    fun aDocumentRemovedBeforeSendingIsNotSent() {
        val (_, form) = openForm()
        val day = twoFreeWorkingDays()
        pickDate(form, R.id.edtFromDate, day)
        pickDate(form, R.id.edtToDate, day)
        AppRunner.follow(form, 2)
        attachPrescription(form)
        // The close icon drops the attached document before saving.
        form.findViewById<View>(R.id.ivMedReportClose).performClick()
        form.findViewById<Spinner>(R.id.spnHodTl).setSelection(1)
        form.findViewById<EditText>(R.id.edtTimeOffDetails).setText("Migraine")
        shadowOf(form).clickMenuItem(R.id.action_save)
        AppRunner.follow(form, 3)
        // The stored request must lack the document key entirely, not just hold an empty value.
        assertFalse(timeOffs().single { it.get("details").asString == "Migraine" }.has("document"))
    }
}
