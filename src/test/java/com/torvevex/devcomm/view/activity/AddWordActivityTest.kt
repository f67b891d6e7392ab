/*
 * Drives the word-of-the-day flow under Robolectric against the Firestore collection
 * "word-of-the-day". openWords writes the chain of contact ids to the "chain-users" document,
 * signs in and opens the word list. Each test then works from that list. The first test fills
 * every field and taps done, then checks the stored document, the changed chain, the last mail
 * StandInServer recorded and the notification shown. The second walks the form's refusals, and the
 * third checks that a user outside the chain gets no add button. The chain has to be written
 * before signing in, because it decides whether the add button shows.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.app.NotificationManager
import android.view.View
import android.widget.EditText
import com.google.firebase.firestore.FirebaseFirestore
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.firestore.model.WordModel
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.utils.TextUtil
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class AddWordActivityTest {

    /**
     * One handle serves both the word documents and the "chain-users" document; the tests read it
     * back after the add screen is done to see what the app wrote.
     */
    private val words = FirebaseFirestore.getInstance().collection("word-of-the-day")

    /** Signs in with the chain (Remote Config has it on) set to [chain]; returns the word list. */
    private fun openWords(chain: List<Long>): Activity {
        // The chain is written before signIn so the word list finds it when it opens; the returned
        // task is not awaited.
        words.document("chain-users").set(mapOf("contactIds" to chain))
        val main = AppRunner.signIn()
        main.findViewById<View>(R.id.containerWords).performClick()
        return AppRunner.follow(main)
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun theChosenMemberAddsAWordItsMailIsSentAndTheChainMovesOn() {
        // The default signed-in user has contact id 1016 (LoginActivityTest and MainActivityTest
        // assert that id), so putting 1016 in the chain makes them a chosen member and the add
        // button shows.
        val list = openWords(listOf(114L, 1016L, 1020L))
        val fab = list.findViewById<View>(R.id.fabAddWord)
        assertEquals(View.VISIBLE, fab.visibility)
        fab.performClick()
        val add = AppRunner.follow(list)
        add.type(R.id.edtWord, "petrichor")
        add.type(R.id.edtMeaning, "The smell of rain on dry earth")
        add.type(R.id.edtAdjectives, "earthy")
        add.type(R.id.edtSynonyms, "rain scent")
        add.type(R.id.edtAntonyms, "drought")
        add.type(R.id.edtWordExample, "The petrichor rose after the first shower.")
        // Tapping done runs the save; following the screen lets that work finish, and isFinishing
        // then shows the save was accepted.
        shadowOf(add).clickMenuItem(R.id.action_done)
        AppRunner.follow(add)
        assertTrue(add.isFinishing)

        // Words are stored capitalized, so the query uses TextUtil.capitalize too; single() fails
        // if the save wrote no document or more than one.
        val stored = words.whereEqualTo("word", TextUtil.capitalize("petrichor")).get().result.documents.single()
        // The stored id is the adder's contact id, and mdate is today's date in ISO form.
        assertEquals(1016L, stored.get("id"))
        assertEquals(LocalDate.now().toString(), stored.get("mdate"))
        // The five field values are compared in form order against the document fields meaning,
        // adjectives, synonyms, antonyms and example.
        assertEquals(listOf("The smell of rain on dry earth", "earthy", "rain scent", "drought", "The petrichor rose after the first shower."),
            listOf("meaning", "adjectives", "synonyms", "antonyms", "example").map { stored.get(it) })
        // After the add, the chain still holds three ids but 1016 is gone, so some other id has
        // taken the adder's place.
        val chain = words.document("chain-users").get().result.get("contactIds") as List<*>
        assertEquals(3, chain.size)
        assertFalse(1016L in chain)

        // last() takes the newest mail in the server's mail_sent array, so mails recorded earlier
        // do not affect the check.
        val mail = StandInServer.data().getAsJsonArray("mail_sent").last().asJsonObject
        assertEquals("Word of the Day : Petrichor", mail.get("subject").asString.trim())
        assertEquals("office@company.example", mail.getAsJsonArray("to")[0].asString)
        assertTrue(mail.get("html_body").asString.contains("The smell of rain on dry earth"))
        // Each shown notification becomes a (trimmed title, text) pair so the expected pair can be
        // looked up directly.
        val shown = shadowOf(AppRunner.context.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getString("android.title").orEmpty().trim() to it.extras.getString("android.text") }
        assertTrue(("Word of the Day : Petrichor" to "Email sent successfully") in shown)
    }

    @Test
    fun aWordThatExistsOrAMissingFieldIsRefused() {
        // Seeds an existing "Apricity" dated four days back, so the duplicate check has a word to
        // hit.
        words.add(WordModel(1020, LocalDate.now().minusDays(4).toString(), "10:00:00 AM", TextUtil.capitalize("apricity"), "Warmth of the winter sun"))
        val list = openWords(listOf(114L, 1016L, 1020L))
        list.findViewById<View>(R.id.fabAddWord).performClick()
        val add = AppRunner.follow(list)
        shadowOf(add).clickMenuItem(R.id.action_done)
        // With every field empty, only the word field's error is checked.
        assertEquals("Please enter a word", add.findViewById<EditText>(R.id.edtWord).error)
        add.type(R.id.edtWord, "apricity")
        add.type(R.id.edtMeaning, "Warmth of the winter sun")
        shadowOf(add).clickMenuItem(R.id.action_done)
        // With word and meaning filled in, the example field is the one that gets refused next.
        assertTrue(add.findViewById<EditText>(R.id.edtWordExample).error.startsWith("Example will help"))
        add.type(R.id.edtWordExample, "We sat in the apricity.")
        shadowOf(add).clickMenuItem(R.id.action_done)
        AppRunner.follow(add)
        // Once every field passes, the duplicate check refuses the word; the screen stays open and
        // the collection still holds exactly one "Apricity".
        assertEquals("This word is already exist, try new word!", add.findViewById<EditText>(R.id.edtWord).error)
        assertFalse(add.isFinishing)
        assertEquals(1, words.whereEqualTo("word", TextUtil.capitalize("apricity")).get().result.size())
    }

    @Test
    fun onlyTheChosenMembersMayAddAWord() {
        // 1016 is left out of the chain, so the signed-in user may not add a word and the button
        // is not shown.
        val list = openWords(listOf(114L, 1020L, 1031L))
        assertFalse(list.findViewById<View>(R.id.fabAddWord).isShown)
    }
}
