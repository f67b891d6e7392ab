package com.torvevex.devcomm.tools

import android.content.Context

import com.torvevex.devcomm.data.preferences.AppPref
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.orhanobut.logger.Logger

/**
 * When app gets updated, check current version code. Based on this do update accordingly
 */
class AppVersionUpdateHandler(val context: Context) {

    fun checkVersion() {

        val lastVersion: Int = AppPref.getAppVersion(context)
        Logger.d("Check app version")

        // Runs onUpdate only while the stored version is below 77; once 77 is stored, it doesn't
        // run again.
        if (77 > lastVersion) {
            onUpdate(lastVersion, 77)
        }
    }

    private fun onUpdate(oldCode: Int, newCode: Int) {
        setUserIdentifier()

        // Set new version
        AppPref.setAppVersion(context, newCode)

        // Example: a stored 30 becomes 77 and also deletes all channels, since 30 < 33.
        if (oldCode < 33) {
            upgradeFromV33() // Performed on version upgrade from old code
        }
    }

    private fun upgradeFromV33() {
        Logger.d("upgradeFromV33")
        NotificationManager.Channel_2.deleteAllChannels(context)
    }

    private fun setUserIdentifier() {
        val mFirebaseAnalyticsManager = FirebaseAnalyticsManager(context)
        mFirebaseAnalyticsManager.setUserIdentifier()
    }
}
