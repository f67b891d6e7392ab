/*
 * Checks the Settings tab of the main screen: logging out through its confirm dialog, the not-now
 * choice, and the link entries. settingsTab signs in and taps the nav item. serverAnswer calls the
 * contact list endpoint directly with a session token, so a test can see whether the server still
 * accepts that token before and after logout. The logout test then checks each piece of local
 * state it expects to be wiped: auth prefs, user id, stored contacts, enqueued work, notifications
 * and dynamic shortcuts.
 */
package com.torvevex.devcomm.view.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.LoginActivity
import com.torvevex.devcomm.view.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    private fun settingsTab(): Activity {
        val main = AppRunner.signIn()
        main.findViewById<View>(R.id.nav_settings).performClick()
        // idle lets the tab switch finish before callers look up its views.
        AppRunner.idle()
        return main
    }

    /** The stand-in server's answer to a contact list read with [token] as the session. */
    private fun serverAnswer(token: String): Int {
        // The request carries Basic auth built from a fixed user:password pair, plus the session
        // in Auth-Token. responseCode performs the request and returns the HTTP status, which the
        // logout test expects to be 200 while the session is live and 401 afterwards.
        val call = URL("https://tracker.example/index.php/?route=apiv2/contact/get").openConnection() as HttpURLConnection
        call.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("API_USERNAME:API_PASSWORD".toByteArray()))
        call.setRequestProperty("Auth-Token", token)
        return call.responseCode
    }

    @Test
    fun logOutTellsTheServerClearsTheSessionAndShowsTheSignInForm() {
        val main = settingsTab()
        // !! fails the test at once if sign-in left no token.
        val token = AuthPref.getAuthToken(main)!!
        // This baseline shows the token works before logout, so the later 401 proves that logout
        // ended the session on the server.
        assertEquals(200, serverAnswer(token))
        // This is a local helper called only after logout; get() blocks on the future for the list
        // of ENQUEUED work.
        fun scheduledWork() = WorkManager.getInstance(main).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
        main.findViewById<View>(R.id.btnLogout).performClick()
        // idle lets the confirm dialog appear before ShadowDialog looks it up.
        AppRunner.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val screen = AppRunner.follow(main)

        assertEquals(LoginActivity::class.java, screen.javaClass)
        assertEquals(401, serverAnswer(token))
        assertFalse(AuthPref.isLoggedIn(screen))
        assertNull(AuthPref.getAuthToken(screen))
        // 0L is the user id that is read back once the profile has been cleared.
        assertEquals(0L, ProfileHelper.getUserId(screen))
        assertTrue(RepositoryFactory.getContactRepository(screen).getContactsMap().isEmpty())
        // An empty list means no work is left enqueued after logout.
        assertEquals(emptyList<WorkInfo>(), scheduledWork())
        assertTrue(shadowOf(screen.getSystemService(android.app.NotificationManager::class.java)).allNotifications.isEmpty())
        assertTrue(screen.getSystemService(android.content.pm.ShortcutManager::class.java).dynamicShortcuts.isEmpty())
    }

    @Test
    fun notNowKeepsTheUserSignedIn() {
        val main = settingsTab()
        main.findViewById<View>(R.id.btnLogout).performClick()
        AppRunner.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The negative button leaves the session untouched and keeps the main screen open.
        AppRunner.idle()
        assertTrue(AuthPref.isLoggedIn(main))
        assertFalse(main.isFinishing)
    }

    @Test
    fun linkEntriesOpenTheirLinksAndAppSettingsOpens() {
        val main = settingsTab()
        // Each button must fire an ACTION_VIEW intent carrying exactly this URL.
        val links = mapOf(R.id.btnCompanyRules to "https://app.example/rules", R.id.btnCharity to "https://app.example/charity",
            R.id.btnPrivacyPolicy to "https://www.company.example/privacy", R.id.btnTermsConditions to "https://www.company.example/terms",
            R.id.btnAboutUs to "https://www.vendor.example/about")
        for ((button, link) in links) {
            main.findViewById<View>(button).performClick()
            // nextStartedActivity removes the intent it returns, so each loop turn sees only the
            // intent from its own button.
            val opened = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals(link, opened.dataString)
        }
        main.findViewById<View>(R.id.btnAppSettings).performClick()
        // App settings opens SettingActivity by explicit component rather than by URL.
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
