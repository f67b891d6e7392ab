/*
 * Robolectric tests for the word detail screen. Each test goes through `openDetail`, which leaves
 * exactly one seeded word in the Firestore "word-of-the-day" collection, signs in, taps the
 * dashboard words tile and then opens the first list row. The clap test first writes an app-user
 * record whose FCM token identifies the word's author. It then checks that one tap raises the
 * stored count and the button's count, and polls StandInServer's log of sent FCM messages for a
 * milestone push to that token. The other test checks that a word with user id 1016 shows its text
 * without the clap button.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.firestore.model.WordModel
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import com.wajahatkarim3.clapfab.ClapFAB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class WordDetailsActivityTest {

    /**
     * Handle on the collection the word screens read; the helper seeds it and the assertions query
     * it directly.
     */
    private val words = FirebaseFirestore.getInstance().collection("word-of-the-day")

    /** Signs in with [word] as the only word and opens its detail from the word list. */
    private fun openDetail(word: WordModel): Activity {
        // Every existing document is deleted first, so the seeded word is the only row and adapter
        // position 0 below is always this word.
        words.get().result.documents.forEach { words.document(it.id).delete() }
        words.add(word)
        val main = AppRunner.signIn()
        main.findViewById<View>(R.id.containerWords).performClick()
        val list = AppRunner.follow(main)
        // Position 0 exists only because the collection was left with a single word; `!!` fails
        // the test if the row was not laid out.
        list.findViewById<RecyclerView>(R.id.rv_words).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Returns the detail activity that the row click started.
        return AppRunner.follow(list)
    }

    @Test
    fun aClapIsStoredAndShownAndItsMilestoneSendsTheAuthorAPush() {
        // Ravi's device keeps its FCM token in the app users' store, as the app does at its start
        FirebaseFirestore.getInstance().collection("app-users").document("114").set(mapOf("id" to 114L,
            "full_name" to "Ravi Desai", "fcm_token" to "ravi-device-token", "app_version" to "77(6.8.3)",
            "device_hardware" to "google|Pixel", "device_software" to "35(15)", "access_time" to "${LocalDate.now()} 09:00:00"))
        // Dated yesterday with 9 claps, so one tap brings the count to 10, the value the
        // assertions below expect to store, show and trigger the milestone push.
        val detail = openDetail(WordModel(114, LocalDate.now().minusDays(1).toString(), "10:00:00 AM", "Apricity", "Warmth of the winter sun", claps = 9))
        val clap = detail.findViewById<ClapFAB>(R.id.clapFAB)
        assertTrue(clap.isShown)
        clap.performClick()
        AppRunner.follow(detail, 2)

        // Firestore keeps whole numbers as Long, so the stored count is compared with 10L rather
        // than the Int 10.
        assertEquals(10L, words.whereEqualTo("word", "Apricity").get().result.documents.single().get("claps"))
        assertEquals(10, clap.clapCount)
        // Polls up to 100 times, idling the app before each read, until a message addressed to the
        // author's token appears; if none arrives, `firstNotNullOfOrNull` yields null and the `!!`
        // fails the test.
        val sent = (1..100).firstNotNullOfOrNull {
            AppRunner.idle()
            // The server's shared JSON is read under the StandInServer class lock, the same lock
            // the attendance tests take when reading it.
            synchronized(StandInServer::class.java) {
                // `lastOrNull` takes the newest message to this token, so the test checks the most
                // recent push sent to it.
                StandInServer.data().getAsJsonArray("fcm_sent").lastOrNull { it.asJsonObject.get("to").asString == "ravi-device-token" }
            }
        }!!.asJsonObject.getAsJsonObject("data")
        assertEquals("com.torvevex.devcomm.action.ACTION_WORD_CLAP_MILESTONE", sent.get("action").asString)
        assertEquals("Ravi Desai, Your word 'Apricity' getting attention!", sent.get("message").asString)
    }

    @Test
    fun theUsersOwnWordTakesNoClaps() {
        val detail = openDetail(WordModel(1016, LocalDate.now().minusDays(1).toString(), "10:00:00 AM", "Sonder", "Each passer-by has a vivid life"))
        assertTrue(AppRunner.visibleTexts(detail).containsAll(listOf("Sonder", "Each passer-by has a vivid life")))
        assertFalse(detail.findViewById<ClapFAB>(R.id.clapFAB).isShown)
    }
}
