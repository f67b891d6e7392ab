/*
 * Tests the hours screen opened from the dashboard. It lists today's time cards, and its filter
 * panel searches by a date range, optionally narrowed to one project or, for a manager, to another
 * employee picked from a contact suggestion list. The file also holds the helpers pickDate,
 * openTimeCards and pickSuggestion, which drive date pickers and auto-complete fields as a user
 * would. pickDate also serves the time-off form tests.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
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
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Picks [day] in the date picker that a tap on [field] opens, as a user does. */
internal fun pickDate(screen: Activity, field: Int, day: LocalDate) {
    screen.findViewById<View>(field).performClick()
    AppRunner.idle()
    // The tap opens a DatePickerDialog. Idling lets it show, so getLatestDialog returns it and the
    // cast holds.
    val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
    // DatePickerDialog counts months from 0, so a day in month 7 is set as month 6.
    picker.updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
    // Pressing OK and then idling runs the dialog's date listener, so the field ends up holding
    // the picked date.
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    AppRunner.idle()
}

/** Signs in and taps the dashboard's hours tile. */
internal fun openTimeCards(user: String = "dev.patel", password: String = "dev-2026"): Activity {
    val main = AppRunner.signIn(user, password)
    main.findViewById<View>(R.id.containerTimeTracker).performClick()
    return AppRunner.follow(main).also { assertEquals(TimeTrackerActivity::class.java, it.javaClass) }
}

/** Types [typed] into [field] and taps the suggestion showing [shown]. */
internal fun pickSuggestion(field: AutoCompleteTextView, typed: String, shown: String) {
    field.requestFocus()
    field.setText(typed)
    // rows rebuilds the suggestion texts from the adapter on every call, because filtering changes
    // the adapter's contents. A missing adapter counts as no rows.
    val rows = { (0 until (field.adapter?.count ?: 0)).map { AppRunner.visibleTexts(field.adapter.getView(it, null, FrameLayout(field.context))) } }
    var index = -1
    // Filtering runs asynchronously, so the loop idles and looks again, up to 50 times, before
    // giving up.
    for (i in 0 until 50) {
        AppRunner.idle()
        index = rows().indexOfFirst { shown in it }
        if (index >= 0) break
    }
    // When nothing matches, check throws IllegalStateException listing the suggestions seen, which
    // shows why the pick failed.
    check(index >= 0) { "no suggestion $shown among ${rows()}" }
    // the tap on the suggestion's row of the drop-down list
    field.onItemClickListener.onItemClick(ListView(field.context).apply { adapter = field.adapter }, null, index, 0)
    AppRunner.idle()
}

@RunWith(RobolectricTestRunner::class)
class TimeTrackerActivityTest {

    @Before
    fun freshServerData() {
        AppRunner.startServer()
        StandInServer.reset()
    }

    /**
     * Locale.US fixes the month abbreviation in the day headers whatever the default locale is.
     * Days print with two digits, so the 5th shows as 05.
     */
    private val header = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US)

    private fun search(screen: Activity, from: LocalDate, to: LocalDate, project: String? = null) {
        shadowOf(screen).clickMenuItem(R.id.action_filter_time)
        pickDate(screen, R.id.edtStartDate, from)
        pickDate(screen, R.id.edtEndDate, to)
        // Only the first three letters are typed, so the suggestion list must filter before the
        // project can be picked.
        if (project != null) pickSuggestion(screen.findViewById(R.id.actFilterProjectName), project.take(3), project)
        screen.findViewById<View>(R.id.btnSearch).performClick()
        AppRunner.follow(screen, 3)
    }

    @Test
    fun listsTodaysCardsAndTheSearchListsWhatTheServerReturns() {
        val today = LocalDate.now()
        val screen = openTimeCards()
        val shown = AppRunner.visibleTexts(screen)
        assertTrue(shown.toString(), shown.containsAll(listOf(today.format(header), "DevComm App", "Time off workflow")))
        // A card from yesterday must not appear on today's list.
        assertFalse(shown.contains("Login screen"))

        search(screen, today.minusDays(1), today)
        val found = AppRunner.visibleTexts(screen)
        assertTrue(found.toString(), found.containsAll(listOf(today.minusDays(1).format(header), "Login screen", "Checkout API", "Time off workflow")))
        // The total line for the two days is expected to begin with 9 hours, with the fraction
        // left open.
        assertTrue(found.toString(), found.any { it.startsWith("Total: 9.") })
        // After a search the add button is hidden.
        assertFalse(screen.findViewById<View>(R.id.fabAddTimeCard).isShown)

        search(screen, today.minusDays(1), today, "Retail Portal")
        val byProject = AppRunner.visibleTexts(screen)
        assertTrue(byProject.toString(), byProject.contains("Checkout API"))
        // Restricted to one project, the cards of the other project drop out.
        assertFalse(byProject.toString(), byProject.contains("Login screen") || byProject.contains("Time off workflow"))
    }

    @Test
    fun aManagerSearchesAnotherEmployeesCards() {
        val today = LocalDate.now()
        val screen = openTimeCards("ravi.desai", "ravi-2026")
        shadowOf(screen).clickMenuItem(R.id.action_filter_time)
        // The contact is picked after the filter panel opens and before search, which then sets
        // only the dates.
        pickSuggestion(screen.findViewById(R.id.actFilterContactName), "Nin", "Nina Shah")
        search(screen, today, today)
        val found = AppRunner.visibleTexts(screen)
        assertTrue(found.toString(), found.containsAll(listOf("Nina Shah", "Release testing")))
    }

    @Test
    fun searchWithoutDatesIsRefused() {
        val screen = openTimeCards()
        shadowOf(screen).clickMenuItem(R.id.action_filter_time)
        screen.findViewById<View>(R.id.btnSearch).performClick()
        // Only idling is needed, because the refusal happens on the screen and puts errors on both
        // date fields.
        AppRunner.idle()
        assertEquals(screen.getString(R.string.error_empty_start_date), screen.findViewById<TextView>(R.id.edtStartDate).error?.toString())
        assertEquals(screen.getString(R.string.error_empty_end_date), screen.findViewById<TextView>(R.id.edtEndDate).error?.toString())
    }
}
