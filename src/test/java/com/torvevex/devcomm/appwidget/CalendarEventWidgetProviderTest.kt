/*
 * Covers the calendar events widget. Its rows come from CalendarEventWidgetService for the placed
 * widget's id. A click on the widget body starts SplashActivity. A click on a row starts either a
 * view intent for an event's album link or ProfileActivity with the contact id of the person the
 * event is about.
 */
package com.torvevex.devcomm.appwidget

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import com.torvevex.devcomm.R
import com.torvevex.devcomm.appwidget.data_provider.CalendarEventWidgetService
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.ProfileActivity
import com.torvevex.devcomm.view.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarEventWidgetProviderTest {

    /** Places the widget; returns its id and the rows its service makes. */
    private fun placeWidget(): Pair<Int, List<View>> {
        val id = AppRunner.addWidget(CalendarEventWidgetProvider::class.java, R.layout.app_widget_calendar_events)
        // The service intent carries the widget id under EXTRA_APPWIDGET_ID, as the system passes
        // it when binding a widget's list, so the rows are built for this widget.
        return id to AppRunner.widgetRows(Intent(AppRunner.context, CalendarEventWidgetService::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
    }

    @Test
    fun theWidgetListsTodaysEventsAndItsBodyOpensTheApp() {
        AppRunner.signIn()
        val (id, rows) = placeWidget()
        // Flattens every row's visible texts, so the check does not depend on row order.
        val titles = rows.flatMap { AppRunner.visibleTexts(it) }
        assertTrue(titles.toString(), titles.containsAll(listOf("Ravi Desai - 9 Years at Work", "Ravi Desai's Birthday")))
        AppRunner.widgetView(id).findViewById<View>(R.id.widgetCalendarEventLyt).performClick()
        repeat(3) { AppRunner.idle() }
        assertEquals(SplashActivity::class.java.name, shadowOf(AppRunner.context).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRowOpensTheAlbumLinkOrThePersonsProfile() {
        AppRunner.signIn()
        val (id, rows) = placeWidget()
        // Picks the row whose first visible text starts with the given title. first() fails the
        // test if no row matches.
        fun row(title: String) = rows.first { AppRunner.visibleTexts(it).first().startsWith(title) }
        AppRunner.clickWidgetRow(id, R.id.calendar_event_list, row("Hackathon"))
        val album = shadowOf(AppRunner.context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://app.example/albums/hackathon", album.action to album.dataString)
        AppRunner.clickWidgetRow(id, R.id.calendar_event_list, row("Ravi Desai's Birthday"))
        val profile = shadowOf(AppRunner.context).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        // The person's contact id travels under extras.contact_id; 0 is the default when the extra
        // is missing.
        assertEquals(114L, profile.getLongExtra("extras.contact_id", 0))
    }
}
