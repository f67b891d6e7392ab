package com.torvevex.devcomm.testing

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import com.torvevex.devcomm.R
import com.torvevex.devcomm.view.activity.SettingActivity
import com.torvevex.devcomm.view.fragment.SettingsPrefFragment

/** The user's way to the app settings, where several tests begin: the Settings tab of [main], then App settings. */
fun openAppSettings(main: Activity): SettingActivity {
    main.findViewById<View>(R.id.nav_settings).performClick()
    AppRunner.idle()
    main.findViewById<View>(R.id.btnAppSettings).performClick()
    return AppRunner.follow(main) as SettingActivity
}

/** The preference with the string [key] on the app settings screen. */
fun <T : Preference> FragmentActivity.pref(key: Int): T =
    (supportFragmentManager.findFragmentById(R.id.settingFragmentContainer) as SettingsPrefFragment).findPreference(getString(key))!!
