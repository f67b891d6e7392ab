/*
 * Builds a map of app version, build details, developer-mode flag, platform, timezone offset, push
 * token and the secure Android ID for this device.
 */
package com.torvevex.devcomm.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.torvevex.devcomm.data.preferences.AppPref
import com.torvevex.devcomm.data.preferences.ProfileHelper
import java.util.TimeZone

object DeviceUtil {

    fun getDeviceInfo(context: Context): MutableMap<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put("app_version", "6.8.3+77")
            put("device_hardware", "${Build.BRAND}|${Build.MODEL}")
            put("device_software", "${Build.VERSION.RELEASE}+${Build.VERSION.SDK_INT}")
            put("dev_mode", ProfileHelper.isDeveloperModeEnabled(context))
            put("dev_platform", "android")
            put("dev_platform_type", "kotlin")
            put("timezone_offset", TimeZone.getDefault().getOffSet())
            var fcmToken = AppPref.getFCMToken(context)
            // The fcm_token key is left out, not set to null, when no token is stored.
            if (fcmToken != null) {
                put("fcm_token", fcmToken)
            }

            put("device_id", getDeviceId(context))
        }
    }

    fun getDeviceId(context: Context): String {
        // Reads the ANDROID_ID value from the secure settings.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
