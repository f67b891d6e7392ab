package com.torvevex.devcomm.view.activity

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateExpertiseActivityTest {

    @After
    fun resetServer() = StandInServer.reset()

    @Test
    fun changedLevelsReachTheServerAndShowOnTheProfile() {
        val main = AppRunner.signIn()
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_settings
        AppRunner.follow(main, 1)
        main.findViewById<View>(R.id.btnUpdateExpertise).performClick()
        val screen = AppRunner.follow(main, 2)
        assertEquals(UpdateExpertiseActivity::class.java, screen.javaClass)

        // iOS (not rated yet) becomes Experienced
        val list = screen.findViewById<RecyclerView>(R.id.rvContainerExpertise)
        // Only rows laid out as children are searched, so the row titled iOS must be on screen.
        val ios = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvExpertiseTitle).text == "iOS" }
        // Spinner position 3 is the level the server is then expected to hold.
        ios.findViewById<Spinner>(R.id.spinnerExpertiseLevel).setSelection(3)
        AppRunner.idle()
        shadowOf(screen).clickMenuItem(R.id.action_save)
        AppRunner.follow(screen, 2)
        assertTrue(screen.isFinishing)
        // Contact 1016 is the signed-in user. The value stored under key "3" must equal the chosen
        // position.
        val levels = StandInServer.data().getAsJsonArray("contacts").map { it.asJsonObject }
            .first { it["id"].asLong == 1016L }.getAsJsonObject("expertise")
        assertEquals("3", levels["3"].asString)

        main.findViewById<View>(R.id.imgToolbarUserProfile).performClick()
        val profile = AppRunner.follow(main, 2)
        assertEquals(ProfileActivity::class.java, profile.javaClass)
        // Tab 2 is taken to be the expertise tab.
        profile.findViewById<TabLayout>(R.id.tabLayoutProfile).getTabAt(2)!!.select()
        AppRunner.follow(profile, 2)
        val expertise = AppRunner.visibleTexts(profile.findViewById<View>(R.id.rvExpertise))
        assertTrue(expertise.toString(), expertise.containsAll(listOf("Android", "Kotlin", "iOS", "Java")))
        // A skill that has no level stays off the profile list.
        assertFalse(expertise.contains("Testing"))
    }
}
