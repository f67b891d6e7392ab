/*
 * Holds the login flag and auth token in the session store and performs logout. logout logs an
 * analytics event and wipes the session store. It then refreshes both widgets, removes dynamic
 * shortcuts, and clears database tables, scheduled work and notifications. Only after that, and
 * only when given an Activity, does it open LoginActivity on a cleared stack.
 */
package com.torvevex.devcomm.data.preferences

import android.app.Activity
import android.content.Context
import com.torvevex.devcomm.appwidget.AttendanceBaseWidgetProvider
import com.torvevex.devcomm.appwidget.CalendarEventWidgetProvider
import com.torvevex.devcomm.data.database.AppDatabase
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.tools.ShortcutManager
import com.torvevex.devcomm.utils.view.ActivityFactory
import com.torvevex.devcomm.view.activity.LoginActivity
import com.torvevex.devcomm.workmanager.AppWorkManager

object AuthPref {

    private const val LOGIN_STATUS = "auth.login_status"
    /**
     * This key is separate from the profile.auth_token that ProfileHelper writes to the same
     * store; the two are read and written independently.
     */
    private const val AUTH_TOKEN = "auth.token"

    private fun getPrefManager(context: Context): SharedPrefManager{
        return PreferenceFactory.getSessionInstance(context)
    }

    fun setLoginStatus(context: Context, status: Boolean) {
        getPrefManager(context).put(LOGIN_STATUS, status)
    }

    fun isLoggedIn(context: Context): Boolean {
        return getPrefManager(context).getBoolean(LOGIN_STATUS)
    }

    fun setAuthToken(context: Context, token: String) {
        getPrefManager(context).put(AUTH_TOKEN, token)
    }

    fun getAuthToken(context: Context): String? {
        return getPrefManager(context).getString(AUTH_TOKEN)
    }

    fun logout(context: Context) {
        // Logged before the session is cleared, while the stored user data is still present.
        FirebaseAnalyticsManager(context).logEventWithUserInfo("log_out")
        PreferenceFactory.getSessionInstance(context).clear()
        AttendanceBaseWidgetProvider.setWidget(context)
        CalendarEventWidgetProvider.refresh(context)
        ShortcutManager(context).removeAllDynamicShortcuts()
        // getInstance can return null, and in that case the tables are left as they are.
        AppDatabase.getInstance(context)?.clearAllTables()
        AppWorkManager().clearAll()
        NotificationManager.clearAll(context)
        // A non-Activity context gets all data cleared but no navigation.
        if (context is Activity) {
            ActivityFactory(context).startActivity(LoginActivity::class.java, clearStack = true)
            context.finishAffinity()
        }
    }

}
