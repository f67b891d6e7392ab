package com.torvevex.devcomm.services

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.torvevex.devcomm.data.preferences.AppPref
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.MainActivity
import com.torvevex.devcomm.view.activity.SplashActivity
import com.torvevex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncFcmTokenServiceTest {

    @Test
    fun startSendsTheDeviceWithTheFcmTokenAndWritesThePresence() {
        AppRunner.startServer()
        StandInServer.reset()
        AppRunner.signIn()
        // the next start of the app, signed in
        assertEquals(MainActivity::class.java, AppRunner.launch(SplashActivity::class.java).javaClass)
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(token, AppPref.getFCMToken(AppRunner.context))
        val device = StandInServer.data().getAsJsonArray("devices").map { it.asJsonObject }.last { it["user_id"].asLong == 1016L }
        assertEquals(token, device["fcm_token"].asString)
        // AppRunner writes this string as ANDROID_ID for each new application, and the app sends
        // it as device_id.
        assertEquals("5t4nd1n3d3v1c3", device["device_id"].asString)

        val presence = FirebaseFirestore.getInstance().collection("app-users").document("1016").get().result
        assertEquals("Dev Patel", presence.get("full_name"))
        assertEquals(token, presence.get("fcm_token"))
    }
}
