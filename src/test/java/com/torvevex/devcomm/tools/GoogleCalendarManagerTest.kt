/*
 * Links a Google account for a signed-in user, then ends the app's grant at Google and checks that
 * the next dashboard refresh disconnects the account. The test waits for the first calendar read
 * to finish and revokes the token the device holds with an HTTP POST. It then triggers a refresh
 * and checks the stored accounts, the cached calendars, the launcher shortcuts, today's event list
 * and the toolbar filter.
 */
package com.torvevex.devcomm.tools

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.services.calendar.CalendarScopes
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.MainActivity
import com.torvevex.devcomm.view.fragment.DashboardFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp", shadows = [AppRunner.HostPlayServices::class])
class GoogleCalendarManagerTest {

    /**
     * Reads the dynamic shortcut ids fresh on each call, so the wait loop below can see a shortcut
     * being added.
     */
    private fun shortcuts(main: MainActivity) =
        main.getSystemService(android.content.pm.ShortcutManager::class.java)!!.dynamicShortcuts.map { it.id }

    @Test
    fun anExpiredAuthorisationDisconnectsTheAccountAtTheNextSync() {
        val main = AppRunner.signIn() as MainActivity
        AppRunner.connectGoogleAccount(main)
        // the calendar read that follows the account choice ends by adding the calendar shortcut
        val end = System.currentTimeMillis() + 10_000
        while (ShortcutManager.ShortcutId.SHOW_CALENDAR !in shortcuts(main) && System.currentTimeMillis() < end) AppRunner.idle()
        // Three calendars must be cached first, so the empty list checked later shows a real
        // removal.
        assertEquals(3, RepositoryFactory.getCalendarRepository(main).getCalendars(false).size)
        // Google ends the app's grant (revoked or expired) behind the token the device holds
        val scope = GoogleAccountCredential.usingOAuth2(main, listOf(CalendarScopes.CALENDAR_READONLY)).scope
        val token = GoogleAuthUtil.getToken(main, "dev.patel@gmail.com", scope)
        val revoke = URL("https://oauth2.googleapis.com/revoke").openConnection() as HttpURLConnection
        revoke.requestMethod = "POST"
        revoke.doOutput = true
        revoke.outputStream.use { it.write("token=$token".toByteArray()) }
        // The revocation must succeed. Otherwise the refresh would still find a working token and
        // the checks below would not hold.
        assertEquals(200, revoke.responseCode)
        // the next full sync reads the calendar, gets no token for the account and disconnects it
        (main.supportFragmentManager.findFragmentById(R.id.container) as DashboardFragment).onRefresh()
        // Several idle passes let the refresh's follow-on work run to its end.
        repeat(3) { AppRunner.idle() }
        assertNull(ProfileHelper.getCalenderAccount(main))
        // The sheet account is cleared along with the calendar account.
        assertNull(SettingPref.getGoogleSheetAccount(main))
        assertTrue(RepositoryFactory.getCalendarRepository(main).getCalendars(false).isEmpty())
        assertFalse(shortcuts(main).contains(ShortcutManager.ShortcutId.SHOW_CALENDAR))
        main.findViewById<View>(R.id.containerTodayEvents).performClick()
        AppRunner.idle()
        val events = AppRunner.visibleTexts(main.findViewById(R.id.rvCalendarEvents))
        // The birthday entry must still show while the town hall event is gone. The full list text
        // is the failure message.
        assertTrue(events.toString(), events.contains("Ravi Desai's Birthday") && !events.contains("Town hall"))
        // The Google filter in the toolbar menu ends unchecked.
        assertFalse(main.findViewById<Toolbar>(R.id.toolbar_main).menu.findItem(R.id.action_filter_google).isChecked)
    }
}
