/*
 * Shows every stored meeting in the shared meeting list layout, with a sticky index labelled by
 * day and month. The adapter and the list padding are set up before the base class wires the views
 * and calls reloadAdapter. That call reads the meetings, refreshes the adapter and then fills the
 * index after a delay.
 */
package com.torvevex.devcomm.view.fragment

import android.content.Context
import android.os.Handler
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Meeting
import com.torvevex.devcomm.utils.DisplayUtil
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.view.adapter.MeetingAgendaAdapter
import kotlinx.android.synthetic.main.fragment_meeting_pager.view.*

class MeetingAgendaFragment : MeetingBaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    private lateinit var mMeetingAgendaAdapter: MeetingAgendaAdapter

    override fun onCreateView() {
        mMeetingAgendaAdapter = MeetingAgendaAdapter(mActivity as Context)
        rootView.rv_basic.adapter = mMeetingAgendaAdapter

        // With clipping off, rows still draw into the 56dp bottom padding while scrolling, yet the
        // last row can scroll clear of it.
        rootView.rv_basic.clipToPadding = false
        rootView.rv_basic.setPadding(
            0, 0, 0,
            DisplayUtil.dpToPixel(mActivity as Context, 56f)
        )

        // Called last because the base class calls reloadAdapter, which needs the lateinit adapter
        // already assigned.
        super.onCreateView()
    }

    override fun reloadAdapter() {
        rootView.lyt_swipe_refresh.isRefreshing = false
        val meetingRepository =
            RepositoryFactory.getMeetingRepository(mActivity as Context)
        // A null result becomes an empty list.
        val meetingList = meetingRepository.getMeetings().orEmpty()

        mMeetingAgendaAdapter.refresh(meetingList)
        refreshStickyIndex(meetingList)
    }

    private fun refreshStickyIndex(meetingList: List<Meeting>) {
        // One label per meeting, in the same order as the adapter's list.
        val dateList = meetingList.map {
            it.getFormattedLocalDateTime(CalendarUtils.ddMMMFormat)
        }
        Handler().postDelayed({
            rootView.stickyIndex.refresh(dateList)
        }, 500)
    }

}
