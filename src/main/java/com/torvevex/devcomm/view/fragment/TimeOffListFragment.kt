/*
 * Hosts a list of time-off entries whose data is pushed in from outside through setItems, and the
 * fragment loads nothing itself. onCreateView configures the list and creates the adapter, and
 * setItems later refreshes that adapter.
 */
package com.torvevex.devcomm.view.fragment

import android.widget.RelativeLayout

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.airbnb.lottie.LottieAnimationView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.network.entity.model.TimeOffModel
import com.torvevex.devcomm.utils.DisplayUtil
import com.torvevex.devcomm.view.adapter.TimeOffAdapter
import com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView

class TimeOffListFragment : CoreFragment() {

    override fun getLayoutRes(): Int = R.layout.fragment_time_off_listing

    private var mTimeOffAdapter: TimeOffAdapter? = null

    override fun onCreateView() {
        rootView.findViewById<MaterialRecyclerView>(R.id.rv_basic).setHasFixedSize(true)
        // With clipping off, rows scroll through the 72dp bottom padding set next instead of being
        // cut off at its edge.
        rootView.findViewById<MaterialRecyclerView>(R.id.rv_basic).clipToPadding = false

        rootView.findViewById<MaterialRecyclerView>(R.id.rv_basic).setPadding(
            0, 0, 0, DisplayUtil.dpToPixel(
                activity!!, 72.0f
            )
        )

        rootView.findViewById<MaterialRecyclerView>(R.id.rv_basic)
            .setEmptyView(rootView.findViewById<RelativeLayout>(R.id.viewEmpty))

        rootView.findViewById<MaterialRecyclerView>(R.id.rv_basic)
            .setProgressView(rootView.findViewById<LottieAnimationView>(R.id.progress_rv))

        val swipeRefresh = rootView.findViewById<SwipeRefreshLayout>(R.id.lyt_swipe_refresh)
        // Pull-to-refresh is switched off because this fragment has no reload of its own.
        swipeRefresh.isEnabled = false

        mTimeOffAdapter = TimeOffAdapter(mActivity)
        rootView.findViewById<MaterialRecyclerView>(R.id.rv_basic).adapter = mTimeOffAdapter
    }

    fun setItems(items: List<TimeOffModel>) {
        // Before onCreateView runs, the adapter is null and the items are dropped, not queued.
        mTimeOffAdapter?.refresh(items)
    }
}
