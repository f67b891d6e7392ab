package com.torvevex.devcomm.view.fragment

import android.content.Context
import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.network.entity.model.EmplOfMonth
import com.torvevex.devcomm.tools.setImageResource
import com.torvevex.devcomm.utils.DisplayUtil
import com.torvevex.devcomm.view.adapter.EOMPagerAdapter
import com.torvevex.devcomm.widget.CustomPageTransformer

import kotlinx.android.synthetic.main.fragment_eom.view.*

class EOMFragment : CoreFragment(), ViewPager.OnPageChangeListener {

    private lateinit var eomList: List<EmplOfMonth>
    private var mPageMargin = 0

    override fun getLayoutRes() = R.layout.fragment_eom

    override fun onCreateView() {
        initViewPager()
    }

    /**
     * Setup view pager
     */
    private fun initViewPager() {
        // Let the neighbouring pages be drawn inside the padding
        rootView.viewPagerEmpOfMonth.clipToPadding = false
        // Together with clipToPadding, this lets the side pages peek into the 80dp padding on each
        // side.
        rootView.viewPagerEmpOfMonth.clipChildren = false
        // Setting Off-screen limit to 3 so that all three views would be in memory
        rootView.viewPagerEmpOfMonth.offscreenPageLimit = 3
        // A little space between pages
        mPageMargin = DisplayUtil.dpToPixel(mActivity as Context, 80f)
        // Sets the padding between the current and next views
        rootView.viewPagerEmpOfMonth.setPadding(mPageMargin, 0, mPageMargin, 0)
        // Setting custom PageTransformer
        rootView.viewPagerEmpOfMonth.setPageTransformer(true, CustomPageTransformer(mActivity as Context))
        // Listen for page changes
        rootView.viewPagerEmpOfMonth.addOnPageChangeListener(this)
        // Runs after the listener is added and after eomList is set, since onPageSelected reads
        // eomList.
        getEOMData()
    }

    /**
     * Setup the fetched eom data to the screen.
     */
    private fun getEOMData() {
        // Without arguments the pager starts empty.
        eomList = if (arguments != null) {
            arguments?.getSerializable(BUNDLE_EXTRA_EOM) as ArrayList<EmplOfMonth>
        } else {
            arrayListOf()
        }
        // Sorting by nominee name fixes the page order whatever order the caller passed.
        eomList = eomList.sortedBy { it.nomineeName }
        // Initialize ViewPager Adapter
        rootView.viewPagerEmpOfMonth.adapter = EOMPagerAdapter(mActivity as Context, eomList)

        //Initially show the center position data
        val centerPosition = if (eomList.size == 3) 1 else 0
        rootView.viewPagerEmpOfMonth.currentItem = centerPosition
        // Called directly so the description and commenter show even when the selection doesn't
        // change, as with position 0 at start.
        if (eomList.isNotEmpty()) onPageSelected(centerPosition) // To initially show the center text
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // A double space becomes a line break, then a space left after a break is dropped: "a   b"
        // becomes "a\n b", then "a\nb".
        val desc = eomList[position].comments.replace("  ", "\n").replace("\n ", "\n")
        rootView.tvEomDescription.text = desc
        // set commenter
        setCommenter(eomList[position].electedBy)
    }

    private fun setCommenter(commenterId: Long) {
        val commenter = RepositoryFactory.getContactRepository(mActivity as Context).getContactById(commenterId)
        rootView.imgBoss.setImageResource(commenter?.image, true)
        rootView.tvBossName.text = "${commenter?.fullName}:"
    }

    companion object {
        fun newInstance(list: ArrayList<EmplOfMonth>): EOMFragment {
            val fragment = EOMFragment()
            val bundle = Bundle()
            bundle.putSerializable(BUNDLE_EXTRA_EOM, list)
            fragment.arguments = bundle
            return fragment
        }
    }
}
