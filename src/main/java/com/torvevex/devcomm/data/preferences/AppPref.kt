/*
 * Keeps install-wide values: the push token, app version code, remembered email and password, and
 * a rolling counter. Every call goes through the app-level store from PreferenceFactory, which
 * AuthPref.logout does not clear, so these values survive a logout.
 */
package com.torvevex.devcomm.data.preferences

import android.content.Context
import com.torvevex.devcomm.utils.encryption.AESHelper

object AppPref {

    private const val APP_VERSION_CODE = "app.version_code"
    private const val SAVED_EMAIL = "app.saved_email"
    private const val SAVED_PASSWORD = "app.saved_password"
    private const val INCREMENTAL_COUNTER = "app.incremental_counter"
    private const val GCM_TOKEN = "auth.gcm_token"

    private fun getPrefManager(context: Context ): SharedPrefManager{
        return PreferenceFactory.getAppInstance(context)
    }

    fun setFCMToken(context: Context, token: String) {
        getPrefManager(context).put(GCM_TOKEN, token)
    }

    fun getFCMToken(context: Context): String? {
        return getPrefManager(context).getString(GCM_TOKEN)
    }

    fun setAppVersion(context: Context, version: Int) {
        getPrefManager(context).put(APP_VERSION_CODE, version)
    }

    fun getAppVersion(context: Context): Int {
        return getPrefManager(context).getInt(APP_VERSION_CODE)
    }

    fun setEmail(context: Context, email: String?) {
        if(email != null) getPrefManager(context).put(SAVED_EMAIL, email)
        else getPrefManager(context).remove(SAVED_EMAIL)
    }

    fun getEmail(context: Context): String? {
        return getPrefManager(context).getString(SAVED_EMAIL)
    }

    fun setPassword(context: Context, password: String?) {
        // The password is encrypted with AESHelper before it is stored, and getPassword decrypts
        // it; null removes the entry instead of storing anything.
        if(password != null) getPrefManager(context).put(SAVED_PASSWORD, AESHelper(context).encrypt(password))
        else getPrefManager(context).remove(SAVED_PASSWORD)
    }

    fun getPassword(context: Context): String? {
        val pass = getPrefManager(context).getString(SAVED_PASSWORD)
        return AESHelper(context).decrypt(pass)
    }

    fun getIncrementalCounter(context: Context): Int{
        val prefManager = getPrefManager(context)
        // Each call returns the next number and saves it, starting at 1 when nothing is stored;
        // stored 2147483646 gives 2147483647, which is reset to 1, so results stay between 1 and
        // Int.MAX_VALUE - 1.
        var counter = prefManager.get(INCREMENTAL_COUNTER, 0)+1
        if(counter >= Int.MAX_VALUE) counter = 1
        prefManager.put(INCREMENTAL_COUNTER, counter)
        return counter
    }

}
