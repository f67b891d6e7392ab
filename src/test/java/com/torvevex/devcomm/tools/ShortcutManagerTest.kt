/*
 * Checks which launcher shortcuts sign-in publishes for two users and where they lead. The default
 * user gets a time entry shortcut and a leaves shortcut. The other user gets only time entry.
 */
package com.torvevex.devcomm.tools

import android.content.Intent
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.AddTimeCardActivity
import com.torvevex.devcomm.view.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShortcutManagerTest {

    private fun shortcuts() = AppRunner.context.getSystemService(android.content.pm.ShortcutManager::class.java).dynamicShortcuts

    @Test
    fun barodaUserGetsTimeEntryAndLeavesShortcutsEachOpeningItsScreen() {
        AppRunner.signIn()
        // Compared as a set, so the order of the shortcuts is not checked.
        assertEquals(setOf("add_time_entry", "show_leaves"), shortcuts().map { it.id }.toSet())
        val timeEntry = shortcuts().first { it.id == "add_time_entry" }.intent
        // Launching MainActivity with the shortcut's intent must end on the time card form.
        assertEquals(AddTimeCardActivity::class.java, AppRunner.launch(MainActivity::class.java, timeEntry).javaClass)
        // no leaves sheet account linked: the leaves page opens in a browser tab
        val leaves = Robolectric.buildActivity(MainActivity::class.java, shortcuts().first { it.id == "show_leaves" }.intent).setup().get()
        val opened = shadowOf(leaves).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://app.example/leaves", opened.dataString)
    }

    @Test
    fun otherOfficeUserGetsNoLeavesShortcut() {
        AppRunner.signIn("john.carter", "john-2026")
        // Compared as a list, so exactly one shortcut is allowed.
        assertEquals(listOf("add_time_entry"), shortcuts().map { it.id })
    }
}
