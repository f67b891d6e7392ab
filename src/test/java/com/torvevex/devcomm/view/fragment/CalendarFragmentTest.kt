/*
 * Robolectric tests for the calendar fragment, opened from the dashboard's today-events tile on a
 * tall screen. The `shown` field tracks the month on display, and `cell` pages with the previous
 * and next arrows to reach any date's cell, updating `shown` as it goes. `pick` taps a cell and
 * returns the event list's texts, and `menu` fires toolbar filter items. The tests cover event
 * dots, per-day lists and row clicks, filters that hide and restore a category, connecting a
 * Google account whose calendars are read into the list, and cancelling the account chooser.
 */
package com.torvevex.devcomm.view.fragment

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.MainActivity
import com.torvevex.devcomm.view.activity.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp", shadows = [AppRunner.HostPlayServices::class])
class CalendarFragmentTest {

    /** The month the calendar shows. */
    private var shown = LocalDate.now()

    private fun openCalendar(): MainActivity {
        val main = AppRunner.signIn() as MainActivity
        main.findViewById<View>(R.id.containerTodayEvents).performClick()
        AppRunner.idle()
        return main
    }

    /** The cell of [date], moving the month shown to [date]'s first (as the user taps the arrows). */
    private fun cell(main: MainActivity, date: LocalDate): View {
        // Signed month distance. For example, if the shown month is March and the date is January
        // of the next year, (1)*12 + 1 - 3 = 10 taps on next; a negative value taps previous
        // instead.
        val months = (date.year - shown.year) * 12 + date.monthValue - shown.monthValue
        // Updated before paging so the next call measures from the month now displayed.
        shown = date
        repeat(Math.abs(months)) { main.findViewById<View>(if (months < 0) R.id.imgPrevious else R.id.imgNext).performClick() }
        AppRunner.idle()
        val grid = main.findViewById<RecyclerView>(R.id.rvCalendar)
        // A cell matches when its tag is the date and it is shown, so hidden cells with the same
        // date are skipped; `first` throws if the date has no visible cell.
        return (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<View>(R.id.tv_calendar_cell).tag == date && it.findViewById<View>(R.id.tv_calendar_cell).isShown }
    }

    /** Taps [date] in the calendar; returns the texts of the events listed. */
    private fun pick(main: MainActivity, date: LocalDate): List<String> {
        cell(main, date).findViewById<View>(R.id.tv_calendar_cell).performClick()
        AppRunner.idle()
        return events(main)
    }

    /**
     * Reads only the event list, not the calendar grid or toolbar.
     */
    private fun events(main: MainActivity) = AppRunner.visibleTexts(main.findViewById(R.id.rvCalendarEvents))

    private fun menu(main: MainActivity, item: Int) {
        // Runs the menu item as if the user had chosen it from the toolbar.
        main.findViewById<Toolbar>(R.id.toolbar_main).menu.performIdentifierAction(item, 0)
        AppRunner.idle()
    }

    private fun row(main: MainActivity, text: String): View {
        val list = main.findViewById<RecyclerView>(R.id.rvCalendarEvents)
        // Matched by prefix because a row's text can continue after the title; returns the first
        // such row.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { AppRunner.visibleTexts(it).any { t -> t.startsWith(text) } }
    }

    /** The server's album of this day four years ago, and the "rediscover" entry it makes. */
    private val albumsOfToday = listOf("Hackathon - ${LocalDate.now().year - 4}", "Rediscover this day | 4 Years Ago")

    @Test
    fun daysWithEventsAreMarkedAndPickingADayListsThem() {
        val main = openCalendar()
        val today = LocalDate.now()
        // Opening the calendar lists today's events: the work anniversary, the birthday, then the
        // album entries.
        assertEquals(listOf("Ravi Desai - 9 Years at Work", "Ravi Desai's Birthday") + albumsOfToday, events(main))
        assertEquals(View.VISIBLE, cell(main, today).findViewById<View>(R.id.imgEventDot).visibility)
        // The first of next month plus 14 days is the 15th of next month, a day with no event, so
        // its dot is invisible; this pages forward one month.
        assertEquals(View.INVISIBLE, cell(main, today.withDayOfMonth(1).plusMonths(1).plusDays(14)).findViewById<View>(R.id.imgEventDot).visibility)
        // Six days ahead may cross into the next month; `cell` pages as needed.
        assertEquals(listOf("Team Outing - Baroda"), pick(main, today.plusDays(6)))
        assertEquals(listOf("Emily Brooks - On Leave"), pick(main, today.minusDays(5)))
        assertTrue(pick(main, today.minusDays(39)).first().startsWith("Diwali Celebration"))
        row(main, "Diwali Celebration").performClick()
        // An album row opens the album's link.
        assertEquals("https://app.example/albums/diwali", shadowOf(main).nextStartedActivity.dataString)
        pick(main, today)
        row(main, "Ravi Desai's Birthday").performClick()
        // A birthday row opens the person's profile.
        assertEquals(ProfileActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachFilterNarrowsTheList() {
        val main = openCalendar()
        val today = LocalDate.now()
        // Each filter item toggles its category: the first birthday tap hides the birthday, the
        // second brings it back.
        menu(main, R.id.action_filter_birthday)
        assertEquals(listOf("Ravi Desai - 9 Years at Work") + albumsOfToday, events(main))
        menu(main, R.id.action_filter_anniversary)
        assertEquals(albumsOfToday, events(main))
        menu(main, R.id.action_filter_birthday)
        assertEquals(listOf("Ravi Desai's Birthday") + albumsOfToday, events(main))
        menu(main, R.id.action_filter_holidays)
        // Hiding holidays empties the day of the team outing.
        assertEquals(emptyList<String>(), pick(main, today.plusDays(6)))
        menu(main, R.id.action_filter_leaves)
        assertEquals(emptyList<String>(), pick(main, today.minusDays(5)))
        menu(main, R.id.action_filter_album)
        // With albums hidden, that day's list still loads but has no Diwali row.
        assertTrue(pick(main, today.minusDays(39)).none { it.startsWith("Diwali") })
    }

    @Test
    fun choosingAGoogleAccountReadsItsCalendarsIntoTheCalendar() {
        val main = openCalendar()
        // the device holds the Google account, and the user allows the accounts permission
        shadowOf(AccountManager.get(main)).addAccount(Account("dev.patel@gmail.com", "com.google"))
        shadowOf(main.application).grantPermissions(Manifest.permission.GET_ACCOUNTS)
        // With the permission granted, the Google item starts the account chooser for a result.
        menu(main, R.id.action_filter_google)
        val chooser = shadowOf(main).nextStartedActivityForResult
        // Returns the chosen account name as the chooser would.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "dev.patel@gmail.com"))
        // Reading the calendars finishes asynchronously, so the app is idled for up to ten seconds
        // of wall time until an event from the account appears.
        val end = System.currentTimeMillis() + 10_000
        while (!events(main).contains("Town hall") && System.currentTimeMillis() < end) AppRunner.idle()
        // The chosen account is saved both as the calendar account and as the Google sheet
        // account.
        assertEquals("dev.patel@gmail.com", ProfileHelper.getCalenderAccount(main))
        assertEquals("dev.patel@gmail.com", SettingPref.getGoogleSheetAccount(main))
        // The account's three calendars are stored in the calendar repository.
        assertEquals(3, RepositoryFactory.getCalendarRepository(main).getCalendars(false).size)
        assertTrue(events(main).containsAll(listOf("Town hall", "Quarterly update")))
        // with the account connected, the Google filter narrows the list like the others
        menu(main, R.id.action_filter_google)
        // Tapping the item again hides the account's events, leaving the list as before the
        // connection.
        assertEquals(listOf("Ravi Desai - 9 Years at Work", "Ravi Desai's Birthday") + albumsOfToday, events(main))
    }

    @Test
    fun backingOutOfTheAccountChooserConnectsNothing() {
        val main = openCalendar()
        shadowOf(main.application).grantPermissions(Manifest.permission.GET_ACCOUNTS)
        menu(main, R.id.action_filter_google)
        // A cancelled result with no data stands for backing out of the chooser.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        AppRunner.idle()
        assertEquals("Please choose account to integrate Calendar events.", ShadowToast.getTextOfLatestToast())
        // Neither preference holds an account after a cancel.
        assertNull(ProfileHelper.getCalenderAccount(main))
        assertNull(SettingPref.getGoogleSheetAccount(main))
    }
}
