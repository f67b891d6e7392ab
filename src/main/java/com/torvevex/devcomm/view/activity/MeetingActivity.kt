/*
 * Shows meetings in two tabs, today's and the agenda. The toolbar shows the up arrow and hides the
 * profile image and the notifications frame. onCreate builds matching lists of tab titles and
 * fragments, hands them to FragmentViewPagerAdapter, binds that adapter to the pager and links the
 * tab strip to the pager. A floating button opens AddOrUpdateMeetingActivity, and the Up item
 * finishes the activity with its transition.
 */
package com.torvevex.devcomm.view.activity

import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.torvevex.devcomm.R
import com.torvevex.devcomm.view.adapter.FragmentViewPagerAdapter
import com.torvevex.devcomm.view.fragment.MeetingAgendaFragment
import com.torvevex.devcomm.view.fragment.MeetingTodaysFragment
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout

class MeetingActivity : CoreActivity() {
    private var mFragmentViewPagerAdapter: FragmentViewPagerAdapter? = null

    override fun onCreate() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<AppCompatImageView>(R.id.imgToolbarUserProfile).visibility = View.GONE
        findViewById<FrameLayout>(R.id.frameNotifications).visibility = View.GONE
        setToolbarTitle(R.string.title_fragment_meetings)

        // Titles and fragments are matched by index, so every add to one list must be paired with
        // an add to the other, in the same order.
        val listTitles = ArrayList<String>()
        val listFragments = ArrayList<Fragment>()

        listTitles.add(getString(R.string.tab_title_today))
        listFragments.add(MeetingTodaysFragment())
        listTitles.add(getString(R.string.tab_title_agenda))
        listFragments.add(MeetingAgendaFragment())

        mFragmentViewPagerAdapter =
            FragmentViewPagerAdapter(supportFragmentManager, listFragments)
        // The title list is set before the pager and tab strip are wired up, so it is already in
        // place when the tabs are built from the adapter.
        mFragmentViewPagerAdapter?.fragmentNameList = listTitles
        findViewById<ViewPager>(R.id.pager_meetings).adapter = mFragmentViewPagerAdapter
        findViewById<TabLayout>(R.id.tab_meetings).setupWithViewPager(findViewById<ViewPager>(R.id.pager_meetings))
        findViewById<ExtendedFloatingActionButton>(R.id.fabAddMeeting).setOnClickListener {
            mActivityFactory.startActivity(AddOrUpdateMeetingActivity::class.java)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_meetings
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        if (item.itemId == android.R.id.home) {
            // finishAfterTransition plays any shared-element return transition before finishing,
            // and the item still goes on to the superclass.
            ActivityCompat.finishAfterTransition(this)
        }
        return super.onOptionsItemSelected(item)
    }
}
