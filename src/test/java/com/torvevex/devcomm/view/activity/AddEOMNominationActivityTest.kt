package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddEOMNominationActivityTest {

    private fun openForm(): Activity {
        StandInServer.start()
        // Resetting gives each test the server's starting data, so the nominations array can be
        // checked for exactly one entry or for none.
        StandInServer.reset()
        val main = AppRunner.signIn()
        main.findViewById<View>(R.id.menuEom).performClick()
        val eom = AppRunner.follow(main)
        eom.findViewById<View>(R.id.btnVoteForNext).performClick()
        return AppRunner.follow(eom)
    }

    /** Types [name] and taps the first suggestion. */
    private fun Activity.pick(name: String) {
        val field = findViewById<AutoCompleteTextView>(R.id.edtEOMContact)
        field.setText(name)
        AppRunner.idle()
        // Calls the field's item listener directly, passing a throwaway ListView that wraps the
        // field's own adapter at position 0, so the first filtered suggestion is chosen. The idle
        // above lets the filtering finish first.
        field.onItemClickListener.onItemClick(ListView(this).apply { adapter = field.adapter }, null, 0, 0)
    }

    @Test
    fun aNominationOfAColleagueWithItsReasonReachesTheServer() {
        val form = openForm()
        form.pick("Nin")
        // Three typed letters are enough to fill in the colleague's full name.
        assertEquals("Nina Shah", form.findViewById<EditText>(R.id.edtEOMContact).text.toString())
        // This reason is 66 characters, above the sixty the refusal test requires.
        form.findViewById<EditText>(R.id.edtEOMComment).setText("Found and tracked every release blocker and kept the release calm.")
        shadowOf(form).clickMenuItem(R.id.action_save)
        AppRunner.follow(form)

        // single() also fails if the save sent more than one nomination.
        val nomination = StandInServer.data().getAsJsonArray("nominations").single().asJsonObject
        assertEquals(1020L, nomination.get("nominee").asLong)
        // The nominee and the nominator reach the server as numeric ids.
        assertEquals(1016L, nomination.get("nominated_by").asLong)
        assertEquals("Found and tracked every release blocker and kept the release calm.", nomination.get("comments").asString)
        assertEquals("Thank you! Nina Shah is nominated", ShadowToast.getTextOfLatestToast())
        // A successful save closes the form after its thank-you toast.
        assertTrue(form.isFinishing)
    }

    @Test
    fun aMissingColleagueOrAReasonUnderSixtyCharactersIsRefused() {
        val form = openForm()
        // Saving an empty form sets an error on both fields in the same pass.
        shadowOf(form).clickMenuItem(R.id.action_save)
        assertEquals("Please select employee", form.findViewById<EditText>(R.id.edtEOMContact).error)
        assertEquals("Please add reason for Nomination", form.findViewById<EditText>(R.id.edtEOMComment).error)

        form.pick("Nin")
        // This reason is 22 characters, under sixty, so it is refused with a different message
        // from the one for an empty reason.
        form.findViewById<EditText>(R.id.edtEOMComment).setText("Great work this month.")
        shadowOf(form).clickMenuItem(R.id.action_save)
        AppRunner.follow(form)
        // The colleague error clears once a colleague has been picked.
        assertEquals(null, form.findViewById<EditText>(R.id.edtEOMContact).error)
        assertEquals("Please describe reason for Nomination", form.findViewById<EditText>(R.id.edtEOMComment).error)
        assertEquals(0, StandInServer.data().getAsJsonArray("nominations").size())
        // Both refusals leave the form open.
        assertFalse(form.isFinishing)
    }
}
