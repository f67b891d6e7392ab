/*
 * Robolectric tests for the employees tab on a tall screen. `employeesTab` selects the tab, and
 * `shownList` and `names` read the rows of the department page the pager shows. Tests check tab
 * titles with counts, default and reselect sort orders, the office manager and APM tabs, and
 * opening a profile from a row. Two tests reach the filter dialog through `openFilter`, which taps
 * the app version in the settings seven times. One turns the covid location flag on, places the
 * device and checks the zone icon and chip. The other narrows the list to one app version.
 * StandInServer is reset after each test.
 */
package com.torvevex.devcomm.view.fragment

import android.Manifest
import android.app.Activity
import android.location.Address
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.torvevex.devcomm.R
import com.torvevex.devcomm.testing.pref
import com.torvevex.devcomm.testing.openAppSettings
import com.google.firebase.firestore.FirebaseFirestore
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.SplashActivity
import com.torvevex.devcomm.view.activity.ProfileActivity
import com.torvevex.devcomm.view.dialog.EmployeeFilterDialog
import com.torvevex.devcomm.view.adapter.DepartmentPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale
import com.torvevex.standin.StandInServer

/** A tall screen, so that every row of a tab is laid out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class EmployeesFragmentTest {

    /** Opens the employees tab of the bottom navigation. */
    private fun employeesTab(main: Activity) {
        // Switching the bottom navigation swaps the main container to the employees fragment.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.nav_employee
        AppRunner.follow(main, 1)
    }

    /** The list of the department page on show. */
    private fun shownList(main: Activity): RecyclerView {
        val pager = main.findViewById<ViewPager>(R.id.viewPagerEmployees)
        // The page's fragment comes from the pager's adapter; `requireView` throws if that page's
        // view has not been created.
        return (pager.adapter as DepartmentPagerAdapter).getItem(pager.currentItem).requireView().findViewById(R.id.rvEmployees)
    }

    private fun names(main: Activity): List<String> {
        val list = shownList(main)
        // Reads laid-out children only, so every row must fit the screen, hence the tall
        // qualifier.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvEmployeeName).text.toString() }
    }

    @Test
    fun tabsListEachDepartmentWithCountsAReselectSortsAndARowOpensTheProfile() {
        val main = AppRunner.signIn()
        employeesTab(main)
        val tabs = main.findViewById<TabLayout>(R.id.tabLayoutEmployees)
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        // The titles list is the failure message; the department counts 3 + 2 + 1 add up to the
        // six in "All(6)".
        assertTrue(titles.toString(), titles.containsAll(listOf("All(6)", "Development(3)", "Management(2)", "Quality Assurance(1)")))

        // Rows start sorted by name.
        assertEquals(listOf("Asha Mehta", "Dev Patel", "Emily Brooks", "John Carter", "Nina Shah", "Ravi Desai"), names(main))
        // a tap on the selected tab sorts by id
        tabs.getTabAt(0)!!.select()
        AppRunner.follow(main, 1)
        // Expected order of the same six rows after sorting by id.
        assertEquals(listOf("John Carter", "Emily Brooks", "Asha Mehta", "Ravi Desai", "Dev Patel", "Nina Shah"), names(main))

        // The tab is found by title, not by a fixed index.
        tabs.getTabAt(titles.indexOf("Quality Assurance(1)"))!!.select()
        AppRunner.follow(main, 1)
        assertEquals(listOf("Nina Shah"), names(main))
        shownList(main).getChildAt(0).performClick()
        // The row click starts the profile; `follow(main, 2)` returns it.
        val profile = AppRunner.follow(main, 2)
        assertEquals(ProfileActivity::class.java, profile.javaClass)
        assertTrue(AppRunner.visibleTexts(profile).contains("Nina Shah"))
    }

    @Test
    fun theOfficeManagersTabListsTheBarodaManagersAndTheApmTabIsEmptyWithoutOne() {
        val main = AppRunner.signIn()
        employeesTab(main)
        val tabs = main.findViewById<TabLayout>(R.id.tabLayoutEmployees)
        // Tabs 2 and 3; the APM title has no count.
        assertEquals(listOf("Baroda Office Manager(2)", "APM"), (2..3).map { tabs.getTabAt(it)!!.text.toString() })
        tabs.getTabAt(2)!!.select()
        AppRunner.follow(main, 1)
        // Sorted because only membership matters here.
        assertEquals(listOf("Asha Mehta", "Ravi Desai"), names(main).sorted())
        // no one in the server's data is an assistant project manager
        tabs.getTabAt(3)!!.select()
        AppRunner.follow(main, 1)
        assertEquals(emptyList<String>(), names(main))
    }

    @After
    fun resetServer() = StandInServer.reset()

    /** Seven taps on the app version in the settings make a developer; then the employees tab shows the filter. */
    private fun openFilter(main: Activity): EmployeeFilterDialog {
        val version = openAppSettings(main).pref<Preference>(R.string.key_app_version)
        // Seven taps switch on developer mode, which the filter button needs.
        repeat(7) { version.performClick() }
        employeesTab(main)
        main.findViewById<View>(R.id.fabFilterEmployee).performClick()
        AppRunner.follow(main, 1)
        val employees = (main as FragmentActivity).supportFragmentManager.findFragmentById(R.id.container)!!
        // The dialog lives in the employees fragment's child fragment manager under this tag; the
        // cast fails if it is not there.
        return employees.childFragmentManager.findFragmentByTag("EMPLOYEE_FILTER_DIALOG") as EmployeeFilterDialog
    }

    @Test
    fun withTheCovidFlagOnTheDevicesDistrictGivesTheDashboardCardTheZoneIconAndTheFilterChip() {
        // Started before the flag is changed so the edit is in the server's data when the app
        // signs in.
        AppRunner.startServer()
        // The flag is stored as the string "true".
        StandInServer.data().getAsJsonObject("remote_config").addProperty("feature_covid19_location", "true")
        // the device is in Vadodara, and the user lets the app read its location
        AppRunner.placeDevice(Address(Locale.US).apply { latitude = 22.3072; longitude = 73.1812; subAdminArea = "Vadodara" })
        shadowOf(AppRunner.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        AppRunner.signIn()
        // once the user's office is known (after the first full sync), a start reads the device's location
        assertTrue(AppRunner.visibleTexts(AppRunner.launch(SplashActivity::class.java)).contains("You're in Red Zone!"))
        // The district is written to app user 1016 in Firestore.
        val appUser = FirebaseFirestore.getInstance().collection("app-users").document("1016").get().result
        assertEquals("Vadodara", appUser.get("user_location"))

        // the app users are read at the start: at the next start the app sees the user's district
        val main = AppRunner.launch(SplashActivity::class.java)
        employeesTab(main)
        val list = shownList(main)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvEmployeeName).text.toString() == "Dev Patel" }
        // The row of the located user shows the zone icon.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.imgCovidZone).visibility)

        val zones = openFilter(main).requireView().findViewById<RecyclerView>(R.id.rvCovidZoneChips)
        assertEquals(View.VISIBLE, zones.visibility)
        // One chip, for the single zone found.
        assertEquals(listOf("Red"), (0 until zones.childCount).map {
            zones.getChildAt(it).findViewById<TextView>(R.id.chipFilter).text.toString() })
    }

    @Test
    fun inDeveloperModeTheFilterNarrowsTheListToTheAppUsersOfAVersion() {
        val main = AppRunner.signIn()
        employeesTab(main)
        // Outside developer mode the filter button is GONE.
        assertEquals(View.GONE, main.findViewById<View>(R.id.fabFilterEmployee).visibility)
        val dialog = openFilter(main)
        val versions = dialog.requireView().findViewById<RecyclerView>(R.id.rvAppVersionChips)
        // Only one app version exists among the app users, so there is one chip.
        assertEquals(1, versions.childCount)
        versions.getChildAt(0).findViewById<View>(R.id.chipFilter).performClick()
        AppRunner.follow(main, 1)
        // earlier tests' users (one Firestore stand-in for the JVM) may have this version too; the others are gone
        val filtered = names(main)
        assertTrue(filtered.toString(), "Dev Patel" in filtered && filtered.size < 6)
        // The "All" tab title reflects the filtered count.
        assertEquals("All(${filtered.size})", main.findViewById<TabLayout>(R.id.tabLayoutEmployees).getTabAt(0)!!.text.toString())
    }
}
