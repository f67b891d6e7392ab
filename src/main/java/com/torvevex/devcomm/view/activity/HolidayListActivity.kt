/*
 * Shows a holiday screen whose title carries the current year, with two tabs each backed by a
 * HolidayFragment in a ViewPager. onCreate hides the toolbar's profile and notification views,
 * builds matching lists of tab titles and fragments, hands both to FragmentViewPagerAdapter, then
 * links the TabLayout to the pager. The toolbar home button closes the screen.
 */
package com.torvevex.devcomm.view.activity

import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager
import com.torvevex.devcomm.R
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.view.adapter.FragmentViewPagerAdapter
import com.torvevex.devcomm.view.fragment.HolidayFragment
import com.google.android.material.tabs.TabLayout

class HolidayListActivity: CoreActivity() {

    private var mFragmentViewPagerAdapter: FragmentViewPagerAdapter? = null

    override fun getLayoutRes() = R.layout.activity_holiday_list

    override fun onCreate() {
        // Assumes a support action bar is already set; the !! throws otherwise.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val imgToolbarUserProfile = findViewById<AppCompatImageView>(R.id.imgToolbarUserProfile)
        imgToolbarUserProfile.visibility = View.GONE
        val frameNotifications = findViewById<FrameLayout>(R.id.frameNotifications)
        frameNotifications.visibility = View.GONE

        // The title joins the holiday label and the current year in the form "label (year)".
        val currentYear = CalendarUtils.format(CalendarUtils.yyyyFormat)
        val title = String.format("%s (%s)", getString(R.string.action_holiday), currentYear)
        setToolbarTitle(title)

        // Titles and fragments are added in matching order, so each index pairs one title with one
        // fragment; the values "2" and "1" are passed to newInstance as given.
        val fragmentNameList = ArrayList<String>()
        val mFragmentList = ArrayList<HolidayFragment>()

        fragmentNameList.add(getString(R.string.office_baroda))
        mFragmentList.add(HolidayFragment.newInstance("2"))
        fragmentNameList.add(getString(R.string.office_nashville))
        mFragmentList.add(HolidayFragment.newInstance("1"))

        mFragmentViewPagerAdapter = FragmentViewPagerAdapter(supportFragmentManager, mFragmentList)
        mFragmentViewPagerAdapter?.setFragmentNameList(fragmentNameList)

        val dynamicPagerView: ViewPager = findViewById(R.id.pager_holiday)
        dynamicPagerView.adapter = mFragmentViewPagerAdapter

        // This runs after the adapter is attached, so the tabs are built from the filled pager.
        findViewById<TabLayout>(R.id.tab_holiday)
            .setupWithViewPager(findViewById(R.id.pager_holiday))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The home arrow finishes the activity with any shared-element return transition, then
            // still falls through to the superclass.
            ActivityCompat.finishAfterTransition(this)
        }
        return super.onOptionsItemSelected(item)
    }
}
