/*
 * Robolectric tests for the word-of-the-day list. The first test replaces the collection with
 * three words that have distinct dates and clap counts. It checks their order on the dashboard and
 * in the list, switches the sort from the options menu, and opens a row to check the detail
 * screen. The second test temporarily replaces `wod_config` in StandInServer's remote config with
 * a limit of one word and no chain. It adds a word dated today and checks that the add button
 * shows a limit dialog and starts no screen. The finally block restores the saved config for later
 * tests.
 */
package com.torvevex.devcomm.view.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.JsonParser
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.firestore.model.WordModel
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WordOfTheDayActivityTest {

    private val words = FirebaseFirestore.getInstance().collection("word-of-the-day")

    /**
     * ISO date string relative to today, e.g. `day(-2)` is two days ago and `day(0)` is today.
     */
    private fun day(offset: Long) = LocalDate.now().plusDays(offset).toString()

    @Test
    fun wordsShowNewestFirstSortFromTheMenuAndARowOpensItsDetail() {
        // Clears the collection so only the three seeded words can match the filters below.
        words.get().result.documents.forEach { words.document(it.id).delete() }
        // Seeded so that each order differs: by date, Apricity (-1), Serendipity (-2), Zephyr
        // (-3); by claps, 12, 7, 3 gives Apricity, Zephyr, Serendipity.
        words.add(WordModel(114, day(-2), "10:00:00 AM", "Serendipity", "A happy accident", claps = 3))
        words.add(WordModel(1020, day(-1), "10:00:00 AM", "Apricity", "Warmth of the winter sun", claps = 12))
        words.add(WordModel(1031, day(-3), "10:00:00 AM", "Zephyr", "A gentle breeze", claps = 7))
        val main = AppRunner.signIn()
        val seeded = setOf("Serendipity", "Apricity", "Zephyr")
        // The dashboard lists other texts too, so only the seeded words are kept; their order is
        // newest first.
        assertEquals(listOf("Apricity", "Serendipity", "Zephyr"), AppRunner.visibleTexts(main).filter { it in seeded })

        main.findViewById<View>(R.id.containerWords).performClick()
        val list = AppRunner.follow(main)
        assertEquals(listOf("Apricity", "Serendipity", "Zephyr"), AppRunner.visibleTexts(list).filter { it in seeded })
        // Sorting by claps, highest first: 12 (Apricity), 7 (Zephyr), 3 (Serendipity).
        shadowOf(list).clickMenuItem(R.id.filter_by_claps)
        AppRunner.idle()
        assertEquals(listOf("Apricity", "Zephyr", "Serendipity"), AppRunner.visibleTexts(list).filter { it in seeded })
        // By word the three sort alphabetically: Apricity, Serendipity, Zephyr.
        shadowOf(list).clickMenuItem(R.id.filter_by_word)
        AppRunner.idle()
        assertEquals(listOf("Apricity", "Serendipity", "Zephyr"), AppRunner.visibleTexts(list).filter { it in seeded })

        // After the word sort, position 1 is Serendipity, whose detail is checked next.
        list.findViewById<RecyclerView>(R.id.rv_words).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = AppRunner.follow(list)
        assertEquals(WordDetailsActivity::class.java, detail.javaClass)
        assertTrue(AppRunner.visibleTexts(detail).containsAll(listOf("Serendipity", "A happy accident")))
        // The detail shows the author's name followed by " | ", with the rest of that line not
        // checked.
        assertTrue(AppRunner.visibleTexts(detail).any { it.startsWith("Ravi Desai | ") })
    }

    @Test
    fun withoutTheChainTheAddButtonSaysWhenTheDayLimitIsReached() {
        // The current value is saved in `wod` so the finally block can put it back; without that,
        // the limit of one would stay in the shared server data for later tests.
        val config = StandInServer.data().getAsJsonObject("remote_config")
        val wod = config.get("wod_config")
        config.add("wod_config", JsonParser.parseString("""{"word_limit":1,"next_in_chain_enabled":false}"""))
        try {
            // A word dated today is enough to reach `word_limit` 1.
            words.add(WordModel(1020, day(0), "09:00:00 AM", "Halcyon", "Calm and peaceful"))
            val main = AppRunner.signIn()
            main.findViewById<View>(R.id.containerWords).performClick()
            val list = AppRunner.follow(main)
            list.findViewById<View>(R.id.fabAddWord).performClick()
            AppRunner.follow(list)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // The dialog's own decor view is searched, because the dialog is not part of the
            // activity's view tree.
            assertTrue("The word limit for today has been reached" in AppRunner.visibleTexts(dialog.window!!.decorView))
            // The limit stops the flow at the dialog, so no add screen is started.
            assertEquals(null, shadowOf(list).nextStartedActivity)
        } finally {
            config.add("wod_config", wod)
        }
    }
}
