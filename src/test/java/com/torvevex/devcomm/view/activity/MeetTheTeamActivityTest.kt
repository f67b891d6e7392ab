/*
 * Walks from the signed-in main screen through the settings tab to the team list, then taps the
 * first row and checks that a profile opens. Each step hands the activity it ends on to the next
 * assertion, so the steps must run in this order. The team names are expected on the list and
 * again on the profile.
 */
package com.torvevex.devcomm.view.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MeetTheTeamActivityTest {

    @Test
    fun listsTheTeamFromRemoteConfigAndOpensAProfile() {
        val main = AppRunner.signIn()
        // The meet-the-team button clicked below is looked up on the main screen only after the
        // settings tab has been selected here and followed.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_settings
        AppRunner.follow(main, 1)
        main.findViewById<View>(R.id.btnMeetTheTeam).performClick()
        val screen = AppRunner.follow(main, 1)
        assertEquals(MeetTheTeamActivity::class.java, screen.javaClass)
        val texts = AppRunner.visibleTexts(screen)
        assertTrue(texts.toString(), texts.containsAll(listOf("Ravi Desai", "Dev Patel")))

        val list = screen.findViewById<RecyclerView>(R.id.rv_basic)
        // getChildAt(0) is the first laid-out row, and the profile must show the same name that
        // heads the list.
        list.getChildAt(0).performClick()
        val profile = AppRunner.follow(screen, 2)
        assertEquals(ProfileActivity::class.java, profile.javaClass)
        assertTrue(AppRunner.visibleTexts(profile).contains("Ravi Desai"))
    }
}
