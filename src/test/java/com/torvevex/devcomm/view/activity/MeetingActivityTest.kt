/*
 * Checks the meetings screen that the shortcut opens: the today list and the agenda are filled
 * from the server sync, a today row opens the meeting detail, and pull to refresh syncs again and
 * stops the spinner. Before every test the server is started and its data reset. The tall screen
 * qualifier gives the lists room to lay out rows, because the assertions read only rows that are
 * on screen.
 */
package com.torvevex.devcomm.view.activity

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.testing.agenda
import com.torvevex.devcomm.testing.openMeetings
import com.torvevex.devcomm.view.fragment.MeetingTodaysFragment
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class MeetingActivityTest {

    @Before
    fun server() {
        // The reset runs after the start so that each test begins from the same server data,
        // whatever an earlier test added or deleted.
        AppRunner.startServer()
        StandInServer.reset()
    }

    @Test
    fun shortcutShowsTodayAndAgendaFromTheSyncAndARowOpensTheDetail() {
        AppRunner.signIn()
        val screen = openMeetings()
        val fragments = screen.supportFragmentManager.fragments
        val today = fragments.first { it is MeetingTodaysFragment }.requireView()
        val agenda = screen.agenda.requireView()
        assertEquals(listOf("Plan the time off workflow", "Sprint planning"), AppRunner.visibleTexts(today).take(2))
        // The agenda shows three texts per row, so taking 15 texts and keeping indexes 0, 3, 6, 9
        // and 12 gives the titles of the first five rows, in order.
        assertEquals(listOf("Go through the new screens", "Review the checkout flow", "Plan the time off workflow", "Knowledge sharing", "Quarter in review"),
            AppRunner.visibleTexts(agenda).take(15).filterIndexed { i, _ -> i % 3 == 0 })

        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which the
        // !! turns into a test failure.
        today.findViewById<RecyclerView>(R.id.rv_basic).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = AppRunner.follow(screen)
        assertEquals(MeetingDetailActivity::class.java, detail.javaClass)
        assertTrue("Conference Room 2" in AppRunner.visibleTexts(detail))
    }

    @Test
    fun pullToRefreshSyncsTheMeetingsAgainAndStopsTheSpinner() {
        AppRunner.signIn()
        val screen = openMeetings()
        // Clearing the local meeting store first means the title found after the refresh can only
        // have come from the new sync.
        RepositoryFactory.getMeetingRepository(screen).clear()
        val fragment = screen.agenda
        val swipe = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.lyt_swipe_refresh)
        // The spinner is switched on by hand, so the later assertFalse shows that the refresh
        // turned it off, not that it was never on.
        swipe.isRefreshing = true
        fragment.onRefresh()
        AppRunner.follow(screen, 2)
        assertFalse(swipe.isRefreshing)
        assertTrue("Checkout review" in AppRunner.visibleTexts(fragment.requireView()))
    }
}
