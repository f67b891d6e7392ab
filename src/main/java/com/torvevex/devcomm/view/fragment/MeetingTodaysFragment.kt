/*
 * Lists only today's meetings, with a sticky index labelled by time of day. Like the agenda tab,
 * it sets its adapter before the base setup runs reloadAdapter. That call queries today's
 * meetings, refreshes the adapter and fills the index half a second later.
 */
package com.torvevex.devcomm.view.fragment

import android.content.Context
import android.os.Handler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Meeting
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.view.adapter.TodaysMeetingAdapter
import kotlinx.android.synthetic.main.fragment_meeting_pager.view.*

class MeetingTodaysFragment : MeetingBaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    private lateinit var mTodayMeetingAdapter: TodaysMeetingAdapter

    override fun onCreateView() {
        mTodayMeetingAdapter = TodaysMeetingAdapter(mActivity as Context)
        rootView.rv_basic.adapter = mTodayMeetingAdapter

        // Must come after the adapter assignment, since it triggers reloadAdapter.
        super.onCreateView()
    }

    override fun reloadAdapter() {
        rootView.lyt_swipe_refresh.isRefreshing = false
        val meetingRepository =
            RepositoryFactory.getMeetingRepository(mActivity as Context)
        val todaysMeetings = meetingRepository.getTodaysMeetings()

        mTodayMeetingAdapter.refresh(todaysMeetings)
        refreshStickyIndex(todaysMeetings)
    }

    private fun refreshStickyIndex(todaysMeetings: List<Meeting>) {
        val dateList = todaysMeetings.map {
            // One time label per meeting, in the same order as the adapter's list.
            it.getFormattedLocalDateTime(CalendarUtils.hhmmFormat)
        }

        // The index refresh runs 500 ms later on this thread's looper, reading rootView at that
        // time.
        Handler().postDelayed({
            rootView.stickyIndex.refresh(dateList)
        }, 500)
    }

}
