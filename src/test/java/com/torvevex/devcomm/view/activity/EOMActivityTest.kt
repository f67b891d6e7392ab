/*
 * Opens the employee-of-the-month screen from the main toolbar and checks the month tabs, the
 * winners listed and where the vote button leads. Two tests change the remote_config flags
 * feature_eom_enabled and feature_eom_native in the shared StandInServer data before openEom runs.
 * Each flag is set back to "true" in a finally block, so later tests see it on even when an
 * assertion fails.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.view.View
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class EOMActivityTest {

    private fun openEom(): Activity {
        val main = AppRunner.signIn()
        main.findViewById<View>(R.id.menuEom).performClick()
        return AppRunner.follow(main)
    }

    @Test
    fun monthTabsShowEachWinnerWithWhoElectedThemAndTheVoteButtonOpensTheForm() {
        val eom = openEom()
        val month = DateTimeFormatter.ofPattern("MMM-yy")
        val texts = AppRunner.visibleTexts(eom)
        // Tab titles have the MMM-yy shape, so the regex picks them out of all visible texts; the
        // order must be last month first, then the month before.
        assertEquals(listOf(LocalDate.now().minusMonths(1).format(month), LocalDate.now().minusMonths(2).format(month)),
            texts.filter { it.matches(Regex("[A-Z][a-z]{2}-\\d\\d")) })
        assertTrue(texts.containsAll(listOf("Dev Patel", "Senior Developer | Development", "Nina Shah", "QA Engineer | Quality Assurance",
            "Shipped the new time off workflow ahead of schedule.", "Asha Mehta:")))

        // With both flags on, the button opens the in-app nomination form.
        eom.findViewById<View>(R.id.btnVoteForNext).performClick()
        assertEquals(AddEOMNominationActivity::class.java, AppRunner.follow(eom).javaClass)
    }

    @Test
    fun withTheVoteTurnedOffThereIsNoVoteButton() {
        val config = StandInServer.data().getAsJsonObject("remote_config")
        // The flag is a string value in the config object.
        config.addProperty("feature_eom_enabled", "false")
        try {
            assertEquals(View.GONE, openEom().findViewById<View>(R.id.btnVoteForNext).visibility)
        } finally {
            config.addProperty("feature_eom_enabled", "true")
        }
    }

    @Test
    fun withoutTheNativeFormTheVoteButtonOpensTheFormLink() {
        val config = StandInServer.data().getAsJsonObject("remote_config")
        config.addProperty("feature_eom_native", "false")
        try {
            val eom = openEom()
            eom.findViewById<View>(R.id.btnVoteForNext).performClick()
            AppRunner.idle()
            // With the native form off, the click starts an activity whose data is the form link
            // instead of opening AddEOMNominationActivity.
            assertEquals("https://app.example/eom-form", shadowOf(eom).nextStartedActivity.dataString)
        } finally {
            config.addProperty("feature_eom_native", "true")
        }
    }
}
