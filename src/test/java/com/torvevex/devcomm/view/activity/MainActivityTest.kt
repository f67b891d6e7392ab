/*
 * Checks the main screen after AppRunner.signIn: the bottom-navigation tabs and back navigation,
 * the toolbar targets, the unread dot raised by a push message, and the topics and launcher
 * shortcuts set up at sign-in. shown() reads the class of the fragment in R.id.container. opened()
 * clicks a view and pops the intent that click started.
 */
package com.torvevex.devcomm.view.activity

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.tools.ShortcutManager
import com.torvevex.devcomm.view.fragment.AlbumFragment
import com.torvevex.devcomm.view.fragment.DashboardFragment
import com.torvevex.devcomm.view.fragment.EmployeesFragment
import com.torvevex.devcomm.view.fragment.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * findFragmentById looks up the fragment currently in R.id.container; !! fails the test if the
     * container is empty.
     */
    private fun shown(main: FragmentActivity) = main.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass

    @Test
    fun eachTabShowsItsFragmentAndBackReturnsToTheDashboardThenCloses() {
        val main = AppRunner.signIn() as MainActivity
        assertEquals(DashboardFragment::class.java, shown(main))
        for ((tab, fragment) in listOf(R.id.nav_employee to EmployeesFragment::class.java,
                R.id.nav_albums to AlbumFragment::class.java, R.id.nav_settings to SettingsFragment::class.java)) {
            main.findViewById<View>(tab).performClick()
            AppRunner.idle()
            assertEquals(fragment, shown(main))
        }
        // The first back from a later tab returns to the dashboard instead of closing.
        main.onBackPressed()
        AppRunner.idle()
        assertEquals(DashboardFragment::class.java, shown(main))
        // On the dashboard, a single back does not finish the activity; only the next one does.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun toolbarOpensProfileNotificationsSearchAndEmployeeOfTheMonth() {
        val main = AppRunner.signIn()
        fun opened(view: Int): Intent {
            main.findViewById<View>(view).performClick()
            return shadowOf(main).nextStartedActivity
        }
        val profile = opened(R.id.imgToolbarUserProfile)
        assertEquals(ProfileActivity::class.java.name, profile.component!!.className)
        // The profile opened is the signed-in user's own, id 1016; the default 0 makes a missing
        // extra fail.
        assertEquals(1016L, profile.getLongExtra(ProfileActivity.EXTRA_CONTACT_ID, 0))
        assertEquals(NotificationListActivity::class.java.name, opened(R.id.frameNotifications).component!!.className)
        assertEquals(SearchEmployeeActivity::class.java.name, opened(R.id.menuSearch).component!!.className)
        // The employee-of-the-month entry is visible before it is clicked.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.menuEom).visibility)
        assertEquals(EOMActivity::class.java.name, opened(R.id.menuEom).component!!.className)
    }

    @Test
    fun bellShowsADotForUnreadNotifications() {
        val main = AppRunner.signIn()
        val dot = main.findViewById<View>(R.id.viewNotificationDot)
        assertEquals(View.INVISIBLE, dot.visibility)
        // FCM delivers a push message to the app's messaging service
        val push = Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("title", "Town hall").putExtra("message", "Friday at 4")
        // The app's own service shares its simple name with Firebase's base class, so it is named
        // in full; create() then startCommand() hands it the intent.
        Robolectric.buildService(com.torvevex.devcomm.firebase.messaging.FirebaseMessagingService::class.java, push)
            .create().startCommand(0, 1)
        // The dot is updated asynchronously, so the loop idles for up to ten seconds before the
        // check.
        val end = System.currentTimeMillis() + 10_000
        while (dot.visibility != View.VISIBLE && System.currentTimeMillis() < end) AppRunner.idle()
        assertEquals(View.VISIBLE, dot.visibility)
    }

    @Test
    fun signingInSubscribesToTheOfficeTopicsAndAddsTheLauncherShortcuts() {
        val main = AppRunner.signIn()
        // containsAll allows topics beyond these six.
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.containsAll(listOf("word-of-the-day", "baroda", "feedback",
            "general", "albums", "com.torvevex.devcomm.android")))
        // The platform ShortcutManager is named in full because the app has its own
        // ShortcutManager class, imported for its ShortcutId values.
        val shortcuts = main.getSystemService(android.content.pm.ShortcutManager::class.java).dynamicShortcuts.map { it.id }
        // Exactly these two shortcuts are registered; compared as sets, so order does not matter.
        assertEquals(setOf(ShortcutManager.ShortcutId.ADD_TIME_ENTRY, ShortcutManager.ShortcutId.SHOW_LEAVES), shortcuts.toSet())
    }
}
