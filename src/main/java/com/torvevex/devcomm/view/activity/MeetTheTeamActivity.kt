/*
 * Shows the team member list read from remote config in a swipe-to-refresh list, with the toolbar
 * avatar and notification button hidden. onCreate sets up the app bar first, then the view. The
 * view attaches an empty adapter and loads it at once through reloadAdapter, which is also what
 * each pull-to-refresh calls.
 */
package com.torvevex.devcomm.view.activity

import android.view.MenuItem
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.torvevex.devcomm.R
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.utils.view.setSchemeColors
import com.torvevex.devcomm.view.adapter.MeetTheTeamAdapter

import kotlinx.android.synthetic.main.activity_meet_the_team.*

class MeetTheTeamActivity : CoreActivity(), SwipeRefreshLayout.OnRefreshListener {
    private lateinit var meetTheTeamAdapter: MeetTheTeamAdapter

    override fun getLayoutRes(): Int =
        R.layout.activity_meet_the_team

    override fun onCreate() {
        initAppBar()
        initView()
    }

    private fun initView() {
        rv_basic.setProgressView(progress_rv)
        rv_basic.setEmptyView(viewEmpty)
        lyt_swipe_refresh.setOnRefreshListener(this)
        lyt_swipe_refresh.setSchemeColors()
        meetTheTeamAdapter = MeetTheTeamAdapter(this, ArrayList())
        rv_basic.adapter = meetTheTeamAdapter
        reloadAdapter()
    }

    private fun initAppBar() {
        var actionBar = supportActionBar
        // The !! throws if the layout supplies no action bar.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        imgToolbarUserProfile.setVisibility(View.GONE)
        frameNotifications.setVisibility(View.GONE)
        setToolbarTitle("Meet the Team")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Every item is reported handled, and the home arrow goes through onBackPressed.
        return true
    }

    private fun reloadAdapter() {
        // The list is rebuilt right away from remote config, so the spinner is cleared before the
        // refresh.
        lyt_swipe_refresh.isRefreshing = false
        val devCommTeamMembers = RemoteConfig(mActivity).devCommTeamMembers
        meetTheTeamAdapter.refresh(devCommTeamMembers)
    }

    override fun onRefresh() {
        reloadAdapter()
    }
}
