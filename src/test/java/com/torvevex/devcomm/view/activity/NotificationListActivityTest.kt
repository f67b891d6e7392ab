/*
 * Checks the notification list that delivered push messages feed. Stored pushes are listed newest
 * first, a tap starts the screen its action names, leaving the list marks everything read, a swipe
 * deletes one item, and the snackbar's delete all empties the list. push builds the data map that
 * a message carries. row binds a row for a title directly, because rows off screen are not laid
 * out.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.adapter.NotificationListAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationListActivityTest {

    /**
     * listOfNotNull drops the extras pair when extras is null, so such a push has only action,
     * title and message keys. The message is always "About" followed by the title.
     */
    private fun push(action: String, title: String, extras: String? = null) =
        AppRunner.deliverMessage(listOfNotNull("action" to action, "title" to title, "message" to "About $title",
            extras?.let { "extras" to it }).toMap())

    /** The row the list shows for [title], bound as the list binds it when it scrolls into view. */
    private fun row(list: Activity, title: String): View {
        val rv = list.findViewById<RecyclerView>(R.id.rv_basic)
        val adapter = rv.adapter as NotificationListAdapter
        // A new holder is created and bound at the index of the first item with that title, as the
        // adapter would bind a row scrolled into view. The title must be in the list, since
        // indexOfFirst gives -1 otherwise.
        val holder = adapter.createViewHolder(rv, 0)
        adapter.bindViewHolder(holder, adapter.items.indexOfFirst { it.title == title })
        return holder.itemView
    }

    @Test
    fun storedPushesAreListedEachTapOpensItsScreenAndLeavingMarksThemRead() {
        val main = AppRunner.signIn()
        push("com.torvevex.devcomm.action.NEW_EMPLOYEE", "Welcome Emily", """{"user_id":12}""")
        push("com.torvevex.devcomm.action.NEW_WORD", "New word", """{"user_id":114,"word":"Apricity"}""")
        push("com.torvevex.devcomm.action.NEW_ALBUM", "New album", """{"album_id":2,"album_link":"https://app.example/albums/diwali"}""")
        push("com.torvevex.devcomm.action.ACTION_NEW_MEETING", "New meeting", """{"meeting_id":"1"}""")
        push("com.torvevex.devcomm.action.ACTION_APPROVE_TIME_OFF", "Time off approved", """{"timeoff_id":1}""")
        push("com.torvevex.devcomm.action.EMPLOYEE_OF_MONTH_VOTE", "Vote")
        // The unread dot on the main screen is expected to show once pushes are stored.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.viewNotificationDot).visibility)

        main.findViewById<View>(R.id.frameNotifications).performClick()
        val list = AppRunner.follow(main)
        // The six titles come back in the reverse of their delivery order, so the last push sent
        // is listed first.
        assertEquals(listOf("Vote", "Time off approved", "New meeting", "New album", "New word", "Welcome Emily"),
            (list.findViewById<RecyclerView>(R.id.rv_basic).adapter as NotificationListAdapter).items.take(6).map { it.title })
        for ((title, screen) in listOf("Welcome Emily" to ProfileActivity::class.java, "New word" to WordDetailsActivity::class.java,
                "New meeting" to MeetingDetailActivity::class.java, "Time off approved" to TimeOffDetailActivity::class.java,
                "Vote" to AddEOMNominationActivity::class.java)) {
            row(list, title).performClick()
            // nextStartedActivity takes the recorded intents one at a time, so each tap's intent
            // is checked right after the tap. The title serves as the failure message.
            assertEquals(title, screen.name, shadowOf(list).nextStartedActivity.component!!.className)
        }
        row(list, "New album").performClick()
        // The album push starts an intent whose data is the album_link from its extras, instead of
        // an app screen.
        assertEquals("https://app.example/albums/diwali", shadowOf(list).nextStartedActivity.dataString)

        // Leaving the list returns to the main screen. By then no notification is unread and the
        // dot is invisible.
        assertEquals(main, AppRunner.back(list))
        assertTrue(RepositoryFactory.getFCMNotificationRepository(main).getUnreadNotificationList().isNullOrEmpty())
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.viewNotificationDot).visibility)
    }

    @Test
    fun aSwipeDeletesOneAndTheSnackbarOffersToDeleteAll() {
        val main = AppRunner.signIn()
        push("com.torvevex.devcomm.action.PUSH", "First")
        push("com.torvevex.devcomm.action.PUSH", "Second")
        main.findViewById<View>(R.id.frameNotifications).performClick()
        val list = AppRunner.follow(main)
        val rv = list.findViewById<RecyclerView>(R.id.rv_basic)
        val adapter = rv.adapter as NotificationListAdapter
        val count = adapter.itemCount
        // The swipe helper is attached to the list as an item decoration, so it is found among the
        // decorations; single fails unless there is exactly one.
        val swipe = (0 until rv.itemDecorationCount).map { rv.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // ItemTouchHelper keeps its callback in the private field mCallback. Reflection reads it
        // so that onSwiped can be called directly, without faking a drag gesture.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(swipe) as ItemTouchHelper.Callback
        callback.onSwiped(rv.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)
        AppRunner.idle()
        assertEquals(count - 1, adapter.itemCount)
        // Position 0 held the newest push, "Second", so once it is swiped away "First" is at the
        // top, and the store also holds one fewer.
        assertEquals("First", adapter.items[0].title)
        assertEquals(count - 1, RepositoryFactory.getFCMNotificationRepository(list).getNotificationList()!!.size)

        assertTrue("Swipe to delete, or delete them all" in AppRunner.visibleTexts(list))
        // Searches the view tree depth first for a TextView reading "Delete all", ignoring case.
        // The snackbar action is reached through the window's decor view rather than by an id.
        fun find(v: View): View? = if (v is TextView && v.text.toString().equals("Delete all", true)) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(list.window.decorView)!!.performClick()
        AppRunner.idle()
        // android.R.id.button1 is the dialog's positive button. Confirming must empty both the
        // adapter and the stored list.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        AppRunner.idle()
        assertEquals(0, adapter.itemCount)
        assertTrue(RepositoryFactory.getFCMNotificationRepository(list).getNotificationList().isNullOrEmpty())
    }
}
