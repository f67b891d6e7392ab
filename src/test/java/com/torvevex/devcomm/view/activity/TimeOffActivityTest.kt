package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.LocalDate

/** Signs in as [user] and taps the dashboard tile [tile] (time off or time-off requests). */
internal fun openFromDashboard(tile: Int, user: String = "dev.patel", password: String = "dev-2026"): Activity {
    val main = AppRunner.signIn(user, password)
    main.findViewById<View>(tile).performClick()
    // follow returns the activity that the tile's click started; callers check its class before
    // using it.
    return AppRunner.follow(main)
}

/** The texts of each row the list [list] holds, laid out one at a time. */
internal fun rows(list: RecyclerView): List<List<String>> = (0 until list.adapter!!.itemCount).map { i ->
    val holder = list.adapter!!.createViewHolder(list, list.adapter!!.getItemViewType(i))
    // Each position gets a newly created and bound holder, unlike
    // findViewHolderForAdapterPosition, so rows outside the laid-out area are read too. The cast
    // is needed because the adapter's type argument is unknown here, and bindViewHolder would
    // otherwise accept no holder.
    @Suppress("UNCHECKED_CAST")
    (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, i)
    // The texts of the bound row become that row's entry, and an empty adapter yields an empty
    // list.
    AppRunner.visibleTexts(holder.itemView)
}

@RunWith(RobolectricTestRunner::class)
class TimeOffActivityTest {

    @Before
    fun freshServerData() {
        AppRunner.startServer()
        // The reset runs after the server is started, so every test begins with the same seeded
        // requests.
        StandInServer.reset()
    }

    // dev.patel's requests in data.json: reason to start day (relative to today) and status
    private val seeded = listOf(Triple("Family function", 10L, "Pending"), Triple("Dentist appointment", -40L, "Approved"),
        Triple("Personal work", -60L, "Cancelled"))

    /**
     * Maps each row to the seeded reason it contains. A row holding none of them makes first
     * throw, so the list must show only seeded requests.
     */
    private fun reasons(screen: Activity) = rows(screen.findViewById(R.id.rv_basic)).map { it.first { r -> seeded.any { s -> s.first == r } } }

    @Test
    fun listsTheYearsRequestsWithTheBalanceAndNarrowsThem() {
        val screen = openFromDashboard(R.id.containerTimeOff)
        assertEquals(TimeOffActivity::class.java, screen.javaClass)
        val year = LocalDate.now().year
        // inYear keeps the seeded requests that start in year y. Sorting by day offset, largest
        // first, gives the newest-first order the list is expected to use. For example, with all
        // three requests in the current year the order is +10, -40, -60. In early January, the -40
        // and -60 requests fall in the last year and only the +10 one remains.
        fun inYear(y: Int) = seeded.filter { LocalDate.now().plusDays(it.second).year == y }
        assertEquals(inYear(year).sortedByDescending { it.second }.map { it.first }, reasons(screen))
        val cards = AppRunner.visibleTexts(screen.findViewById<View>(R.id.rvLeaveInfo))
        assertTrue(cards.toString(), cards.contains(screen.getString(R.string.leave_type_sick)) && cards.contains(screen.getString(R.string.leave_type_casual)))

        // the filter dialog: Pending only
        shadowOf(screen).clickMenuItem(R.id.action_timeoff)
        AppRunner.idle()
        val dialog = ShadowDialog.getLatestDialog()
        val status = dialog.findViewById<RecyclerView>(R.id.rvLeaveStatusChips)
        // Position 3 of the status chips is taken to be Pending. The chip must already be laid
        // out, since findViewHolderForAdapterPosition returns null otherwise.
        status.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.chipFilter).performClick()
        AppRunner.idle()
        assertEquals(inYear(year).filter { it.third == "Pending" }.map { it.first }, reasons(screen))
        // Clearing the filter before dismissing means the year check below is not narrowed by
        // status.
        dialog.findViewById<View>(R.id.btnLeaveClearFilter).performClick()
        dialog.dismiss()
        AppRunner.idle()

        // the year picker: last year
        screen.findViewById<View>(R.id.etYearFilter).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's items are matched by title, and the item titled one less than the current
        // year is picked.
        val last = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == "${year - 1}" }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(last)
        AppRunner.follow(screen, 2)
        assertEquals("${year - 1}", screen.findViewById<TextView>(R.id.etYearFilter).text.toString())
        assertEquals(inYear(year - 1).sortedByDescending { it.second }.map { it.first }, reasons(screen))
    }

    @Test
    fun aRowOpensItsDetail() {
        val screen = openFromDashboard(R.id.containerTimeOff)
        val list = screen.findViewById<RecyclerView>(R.id.rv_basic)
        // Idling lets the list lay out position 0, so findViewHolderForAdapterPosition returns a
        // holder for it.
        AppRunner.idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.lytTimeOff).performClick()
        val detail = AppRunner.follow(screen)
        assertEquals(TimeOffDetailActivity::class.java, detail.javaClass)
        // The first row's reason, read through rows, must equal the reason the detail screen
        // shows.
        val first = reasons(screen).first()
        assertEquals(first, detail.findViewById<TextView>(R.id.tvTimeoffReason).text.toString())
    }
}
