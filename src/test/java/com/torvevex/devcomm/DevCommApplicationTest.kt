/*
 * Checks on Robolectric that sending the signed-in app to the background writes the user's
 * document in the Firestore collection app-users, with full name, app version and an access time.
 * The document is removed before the leave() call, so the final read can only pass if that call
 * wrote it.
 */
package com.torvevex.devcomm

import com.google.firebase.firestore.FirebaseFirestore
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DevCommApplicationTest {

    @Test
    fun leavingTheAppWritesTheUsersPresenceWithItsAccessTime() {
        AppRunner.startServer()
        StandInServer.reset()
        AppRunner.signIn()
        // the app in the foreground (the process lifecycle has reported it started); then its presence is removed
        AppRunner.leaveAndReturn(0)
        val presence = FirebaseFirestore.getInstance().collection("app-users").document("1016")
        // Deleting the document and idling until the delete lands makes the later read depend on
        // leave() alone. Without this, the earlier leaveAndReturn write would also satisfy it.
        presence.delete()
        AppRunner.idle()
        assertFalse(presence.get().result.exists())
        // Read before leave() and read again after it, so the written access_time must lie between
        // the two. They are compared as strings, which orders them by time only while the format
        // keeps fixed-width fields from the largest unit down to the smallest.
        val before = CalendarUtils.format(CalendarUtils.yyyyMMddHHmmssFormat)
        AppRunner.leave()
        val written = presence.get().result
        assertEquals("Dev Patel", written.get("full_name"))
        assertEquals("77(6.8.3)", written.get("app_version"))
        val accessTime = written.get("access_time") as String
        assertTrue(accessTime, accessTime >= before && accessTime <= CalendarUtils.format(CalendarUtils.yyyyMMddHHmmssFormat))
    }
}
