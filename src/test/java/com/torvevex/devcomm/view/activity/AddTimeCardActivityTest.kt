package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class AddTimeCardActivityTest {

    @Before
    fun freshServerData() {
        AppRunner.startServer()
        // Resetting before each test makes the list, card 503 and today's 2.15 dashboard hours
        // start from the same server data each time.
        StandInServer.reset()
    }

    /**
     * Finds the first card with this task_id. It returns null when there is none, which the delete
     * check relies on.
     */
    private fun card(id: Long): JsonObject? = StandInServer.data().getAsJsonArray("timecards")
        .map { it.asJsonObject }.firstOrNull { it.get("task_id").asLong == id }

    /**
     * Requires both title and description to match exactly. It returns null when no card matches.
     */
    private fun cardTitled(title: String, desc: String): JsonObject? = StandInServer.data().getAsJsonArray("timecards")
        .map { it.asJsonObject }.firstOrNull { it.get("taskTitle").asString == title && it.get("taskDescription").asString == desc }

    /** Taps the row of the list that shows [title]. */
    private fun openCard(list: Activity, title: String): Activity {
        // Depth-first search for the first TextView whose whole text equals [title]. It returns
        // null when the subtree has none.
        fun find(v: View): View? = if (v is android.widget.TextView && v.text.toString() == title) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Searches the entire window, so a title shown twice opens the first match in child order.
        // The !! fails if the title is not shown at all.
        var row = find(list.window.decorView)!!
        // Climbs from the text view to the nearest ancestor with a click listener, which is the
        // row that opens the card.
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
        // Also asserts that the tap opened the time card form.
        return AppRunner.follow(list).also { assertEquals(AddTimeCardActivity::class.java, it.javaClass) }
    }

    @Test
    fun aNewCardReachesTheServerAndShowsInTheListAndTheDashboard() {
        val list = openTimeCards()
        list.findViewById<View>(R.id.fabAddTimeCard).performClick()
        val form = AppRunner.follow(list)
        assertEquals(AddTimeCardActivity::class.java, form.javaClass)

        pickSuggestion(form.findViewById(R.id.act_project_name), "Dev", "DevComm App")
        AppRunner.follow(form, 3)
        pickSuggestion(form.findViewById(R.id.act_task_no), "DC", "DC-13")
        // Picking the task fills in its title.
        assertEquals("Release testing", form.findViewById<EditText>(R.id.edt_task_title).text.toString())
        // Entered as h:mm and expected on the server as "1.30".
        form.findViewById<EditText>(R.id.edtTaskHours).setText("1:30")
        form.findViewById<EditText>(R.id.edtTaskDesc).setText("Smoke tests")
        shadowOf(form).clickMenuItem(R.id.action_save)
        AppRunner.follow(form, 3)

        val saved = cardTitled("Release testing", "Smoke tests")!!
        // The card is stored for user 1016 and linked to tracker task 13, the task picked as
        // DC-13.
        assertEquals(1016L, saved.get("user_id").asLong)
        assertEquals(13L, saved.get("trackertask_id").asLong)
        assertEquals("1.30", saved.get("taskHours").asString)
        // The date is today in ISO yyyy-MM-dd form, as LocalDate.toString() writes it.
        assertEquals(LocalDate.now().toString(), saved.get("taskDate").asString)
        assertTrue(form.isFinishing)
        // The list shows the new card once the form closes.
        assertTrue(AppRunner.visibleTexts(list).contains("Release testing"))
        // back on the dashboard, today's hours add the new card (2.15 + 1.30)
        list.finish()
        val dashboard = AppRunner.launch(MainActivity::class.java)
        // A fresh dashboard must show 3.45: the starting 2.15 plus the new card's 1.30. The full
        // text list is the failure message.
        assertTrue(AppRunner.visibleTexts(dashboard).toString(), AppRunner.visibleTexts(dashboard).contains("3.45"))
    }

    @Test
    fun aMissingFieldIsRefusedByTheForm() {
        val list = openTimeCards()
        list.findViewById<View>(R.id.fabAddTimeCard).performClick()
        val form = AppRunner.follow(list)
        pickSuggestion(form.findViewById(R.id.act_project_name), "Dev", "DevComm App")
        AppRunner.follow(form, 3)
        // The title and hours are filled in but the description is left empty.
        form.findViewById<EditText>(R.id.edt_task_title).setText("Planning")
        form.findViewById<EditText>(R.id.edtTaskHours).setText("2:00")
        shadowOf(form).clickMenuItem(R.id.action_save)
        AppRunner.follow(form, 3)
        // The refusal comes as a toast with the empty-values message, and the server holds no card
        // with this title and an empty description.
        assertEquals(form.getString(R.string.error_empty_time_card_values), ShadowToast.getTextOfLatestToast())
        assertNull(cardTitled("Planning", ""))
        assertFalse(form.isFinishing)

        // a project name typed but not picked from the suggestions is refused too
        list.findViewById<View>(R.id.fabAddTimeCard).performClick()
        val typed = AppRunner.follow(list)
        // The project name is typed straight into the field without picking a suggestion. All
        // other fields are filled.
        typed.findViewById<EditText>(R.id.act_project_name).setText("DevComm App")
        typed.findViewById<EditText>(R.id.edt_task_title).setText("Roadmap")
        typed.findViewById<EditText>(R.id.edtTaskHours).setText("1:00")
        typed.findViewById<EditText>(R.id.edtTaskDesc).setText("Next quarter")
        // Clears the earlier toast so the assertion below reads the toast from this save, not the
        // first refusal.
        ShadowToast.reset()
        shadowOf(typed).clickMenuItem(R.id.action_save)
        AppRunner.follow(typed, 3)
        assertEquals(typed.getString(R.string.error_empty_time_card_values), ShadowToast.getTextOfLatestToast())
        assertNull(cardTitled("Roadmap", "Next quarter"))
        assertFalse(typed.isFinishing)
    }

    @Test
    fun aCardFromTheListIsSavedOrDeletedOnTheServer() {
        val list = openTimeCards()
        val form = openCard(list, "Time off workflow")
        form.findViewById<EditText>(R.id.edtTaskHours).setText("3:00")
        shadowOf(form).clickMenuItem(R.id.action_save)
        AppRunner.follow(form, 3)
        // "3:00" is stored as "3.00" on the card for task 503.
        assertEquals("3.00", card(503)!!.get("taskHours").asString)
        assertTrue(AppRunner.visibleTexts(list).toString(), AppRunner.visibleTexts(list).contains("3.00"))

        // Reopens the same card from the list, which now shows the new hours.
        val again = openCard(list, "Time off workflow")
        shadowOf(again).clickMenuItem(R.id.action_delete_time_card)
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRunner.follow(again, 3)
        // card(503) returns null once the card is deleted, and its row leaves the list.
        assertNull(card(503))
        assertFalse(AppRunner.visibleTexts(list).contains("Time off workflow"))
    }

    @Test
    fun theLaunchersAddTimeEntryShortcutOpensTheForm() {
        AppRunner.signIn()
        val shortcut = AppRunner.context.getSystemService(android.content.pm.ShortcutManager::class.java).dynamicShortcuts
            .single { it.id == "add_time_entry" }
        val form = AppRunner.launch(MainActivity::class.java, shortcut.intent)
        assertEquals(AddTimeCardActivity::class.java, form.javaClass)
    }
}
