/*
 * Shows employee-of-the-month lists as tabs in a ViewPager, with a vote button and a toolbar menu
 * item for nomination links. onCreate configures the toolbar, starts an asynchronous fetch, shows
 * or hides the vote button from remote config and listens for page changes. When the fetch
 * succeeds, the pager adapter is built, the tabs are bound to the pager and the first page is
 * selected by hand. The menu item is shown only for pages whose adapter returns a non-empty
 * nomination link. The adapter and the menu item are both null until the fetch succeeds and the
 * menu is inflated, so every use of them is null-safe.
 */
package com.torvevex.devcomm.view.activity

import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager

import com.airbnb.lottie.LottieAnimationView
import com.torvevex.customtabs.chrome.ChromeIntent
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.retrofit.manager.ResponseManager
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.utils.IntentManager
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.adapter.EOMContainerPagerAdapter
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.tabs.TabLayout

import java.util.Collections

class EOMActivity : CoreActivity(), ViewPager.OnPageChangeListener {

    /**
     * Null until the fetch succeeds, so link lookups before that yield null.
     */
    private var mEOMContainerPagerAdapter: EOMContainerPagerAdapter? = null
    /**
     * Stays null until onCreateOptionsMenu runs.
     */
    private var mGoogleSheetMenu: MenuItem? = null

    override fun getLayoutRes(): Int = R.layout.activity_eom

    override fun onCreate() {
        initToolbar()
        getEOMData()
        // Button visibility is decided once per onCreate from the remote flag.
        mActivity.findViewById<ExtendedFloatingActionButton>(R.id.btnVoteForNext).setVisibility(RemoteConfig(mActivity).isEOMEnabled)
        mActivity.findViewById<ExtendedFloatingActionButton>(R.id.btnVoteForNext).setOnClickListener {
            mFirebaseAnalyticsManager.logEventWithUserInfo("link_eom_vote_now")
            // The flags are read from remote config on each click, choosing between the native
            // nomination screen and an external form link.
            if (RemoteConfig(mActivity).isEOMNativeActive) {
                mActivityFactory.startActivity(AddEOMNominationActivity::class.java)
            } else {
                val eomLink = RemoteConfig(mActivity).eOMFormLink
                ChromeIntent.Builder(mActivity).launchUrl(eomLink)
            }
        }
        mActivity.findViewById<ViewPager>(R.id.viewPagerEomContainer).addOnPageChangeListener(this)
        mFirebaseAnalyticsManager.logEvent("view_eom")
    }

    private fun getEOMData() {
        val emplOfMonthListTask =
            RetrofitClient.getEOMService().getEmplOfMonthList()
        // The listener hides the progress animation whether or not the call succeeded; on failure
        // nothing else changes.
        ResponseManager().handleCall(emplOfMonthListTask)
            .addOnCompleteListener { response ->
                mActivity.findViewById<LottieAnimationView>(R.id.progress_rv)
                    .setVisibility(false)
                if (response.isSuccessful) {
                    // Assumes a successful response always carries a result; a null result throws
                    // here.
                    val list = response.result!!.eomList
                    mEOMContainerPagerAdapter = EOMContainerPagerAdapter(list, supportFragmentManager)
                    mEOMContainerPagerAdapter?.setNominationLinkMap(Collections.emptyMap())
                    mActivity.findViewById<ViewPager>(R.id.viewPagerEomContainer).adapter = mEOMContainerPagerAdapter
                    // Tabs are created from the pager's pages, so this must follow setting the
                    // adapter.
                    mActivity.findViewById<TabLayout>(R.id.tabLayoutEom).setupWithViewPager(
                        mActivity.findViewById(
                            R.id.viewPagerEomContainer
                        )
                    )
                    // Setting the adapter does not fire onPageSelected for the first page, so it
                    // is called by hand to set the menu item visibility.
                    onPageSelected(0)
                }
            }
    }

    private fun initToolbar() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        setToolbarTitle(getString(R.string.title_eom))
        mActivity.findViewById<AppCompatImageView>(R.id.imgToolbarUserProfile).visibility = View.GONE
        mActivity.findViewById<FrameLayout>(R.id.frameNotifications).visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_eom_activity, menu)
        // Kept so onPageSelected can toggle the item as pages change.
        mGoogleSheetMenu = menu?.findItem(R.id.action_google_sheet)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up is handled here rather than in CoreActivity, still through the animated back press.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        } else if (item.itemId == R.id.action_google_sheet) {
            // Uses the page currently shown; with no adapter yet, link is null and the click does
            // nothing.
            val link = mEOMContainerPagerAdapter?.getNominationLink(mActivity.findViewById<ViewPager>(R.id.viewPagerEomContainer).currentItem)
            link?.let {
                IntentManager.getInstance(mActivity).startWebIntent(it)
                mFirebaseAnalyticsManager.logEvent("link_eom_nominations")
            }
        }
        // Returns true for every item, so super.onOptionsItemSelected is never called.
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // skip
    }

    override fun onPageSelected(position: Int) {
        val link = mEOMContainerPagerAdapter?.getNominationLink(position)
        // TextUtils.isEmpty is true for both null and "", so the item is hidden until a page has a
        // link.
        mGoogleSheetMenu?.isVisible = !TextUtils.isEmpty(link)
    }

    override fun onPageScrollStateChanged(state: Int) {
        // skip
    }
}
