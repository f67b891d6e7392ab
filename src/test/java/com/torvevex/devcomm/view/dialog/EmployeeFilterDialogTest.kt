package com.torvevex.devcomm.view.dialog

import android.os.Build
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.preferences.PreferenceFactory
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.MainActivity
import com.torvevex.devcomm.view.activity.SplashActivity
import com.torvevex.devcomm.view.fragment.EmployeesFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmployeeFilterDialogTest {

    @Test
    fun filterOffersTheAppVersionsAndDevicesThatTheAppUsersWrote() {
        AppRunner.signIn()
        PreferenceFactory.getSessionInstance(AppRunner.context).put("app.developer_mode", true)
        // the next start reads the app users that the last one wrote
        val main = AppRunner.launch(SplashActivity::class.java) as MainActivity
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_employee
        AppRunner.follow(main, 1)
        val employees = main.supportFragmentManager.fragments.first { it is EmployeesFragment }
        employees.requireView().findViewById<View>(R.id.fabFilterEmployee).performClick()
        AppRunner.follow(main, 1)
        val dialog = employees.childFragmentManager.findFragmentByTag("EMPLOYEE_FILTER_DIALOG") as EmployeeFilterDialog
        val texts = AppRunner.visibleTexts(dialog.requireView())
        assertTrue(texts.toString(), "6.8.3" in texts)
        assertTrue(texts.toString(), Build.BRAND in texts)
    }
}
