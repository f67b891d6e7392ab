/*
 * Hands out four lazily created SharedPrefManager instances, one per preference file. Each is kept
 * in a companion field, so later calls return the same object whatever context is passed. File
 * names come from the package name: for package a.b they are a.b, a.b.session, a.b.worker.meeting
 * and a.b_preferences.
 */
package com.torvevex.devcomm.data.preferences

import android.content.Context

class PreferenceFactory {
    companion object {
        private var mAppInstance: SharedPrefManager? = null
        private var mSessionInstance: SharedPrefManager? = null
        private var mSettingPrefManager: SharedPrefManager? = null
        private var mWorkManagerPref: SharedPrefManager? = null

        fun getAppInstance(context: Context): SharedPrefManager {
            if (mAppInstance == null)
                mAppInstance = SharedPrefManager(context, context.packageName)
            return mAppInstance!!
        }

        fun getSessionInstance(context: Context): SharedPrefManager {
            if (mSessionInstance == null)
                mSessionInstance = SharedPrefManager(context, context.packageName + ".session")
            return mSessionInstance!!
        }

        fun getWorkManagerInstance(context: Context): SharedPrefManager {
            if (mWorkManagerPref == null)
                mWorkManagerPref = SharedPrefManager(context, context.packageName + ".worker.meeting")
            return mWorkManagerPref!!
        }

        fun getSettingPrefInstance(context: Context): SharedPrefManager {
            if (mSettingPrefManager == null)
                mSettingPrefManager =
                    SharedPrefManager(
                        context,
                        context.packageName + "_preferences"
                    )
            return mSettingPrefManager!!
        }
    }
}
