/*
 * Shared base for the meeting list tabs. It ties the list to its progress view, empty view, sticky
 * index and divider, then loads data through the subclass's reloadAdapter. A swipe starts the
 * meeting sync service, and while resumed the fragment listens on the default EventBus. It reloads
 * when a meeting sync event arrives. Subclasses must set their adapter before calling
 * super.onCreateView.
 */
package com.torvevex.devcomm.view.fragment

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torvevex.devcomm.R
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.services.SyncMeetingService
import com.torvevex.devcomm.utils.view.setSchemeColors
import kotlinx.android.synthetic.main.fragment_meeting_pager.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class MeetingBaseFragment : CoreFragment(), SwipeRefreshLayout.OnRefreshListener {

    override fun getLayoutRes(): Int {
        return R.layout.fragment_meeting_pager
    }

    override fun onCreateView() {
        rootView.rv_basic.setProgressView(rootView.progress_rv)
        rootView.rv_basic.setEmptyView(rootView.viewEmpty)
        rootView.stickyIndex.bindRecyclerView(rootView.rv_basic)
        rootView.lyt_swipe_refresh.setOnRefreshListener(this)

        rootView.lyt_swipe_refresh.setSchemeColors()

        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        rootView.rv_basic.addItemDecoration(dividerItemDecoration)

        reloadAdapter()
    }

    override fun onRefresh() {
        // The spinner keeps turning until an AppSyncEvent arrives or reloadAdapter stops it.
        SyncMeetingService.startService(mActivity)
    }

    override fun onResume() {
        super.onResume()
        // Registered only between onResume and onPause, so events posted while paused are not
        // delivered; the reload on resume picks up the data they would have brought.
        EventBus.getDefault().register(this)
        reloadAdapter()
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN delivery lets the handler touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppSyncEvent) {
        // The spinner stops for any sync event, but only a meeting sync reloads the list.
        rootView.lyt_swipe_refresh.isRefreshing = false
        when(event.action) {
            BaseJobIntentService.EVENT_MEETING_SYNC -> {
                rootView.lyt_swipe_refresh.isRefreshing = false
                reloadAdapter()
            }
        }
    }

    /**
     * Implementations fetch their meetings, refresh the adapter and stop the refresh spinner.
     */
    abstract fun reloadAdapter()

}
