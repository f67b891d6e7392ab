/*
 * Sets up a list with an empty view and fills its adapter once from the event repository when the
 * view is created; newInstance supplies the office id through the arguments.
 */
package com.torvevex.devcomm.view.fragment

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.DevTrackerEvent
import com.torvevex.devcomm.view.adapter.HolidayAdapter
import com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView

/**
 * Lists this year's holidays of one office, in date order. The office id is the one stored on the
 * events (for example "2" for Baroda), read back from the arguments.
 */
class HolidayFragment : CoreFragment() {

    private var mHolidayAdapter: HolidayAdapter? = null

    override fun getLayoutRes(): Int = R.layout.fragment_holiday

    override fun onCreateView() {
        val recyclerView = rootView.findViewById<MaterialRecyclerView>(R.id.rv_basic)
        recyclerView.setEmptyView(rootView.findViewById(R.id.viewEmpty))
        rootView.findViewById<AppCompatTextView>(R.id.tvEmptyView).text = "No holidays found"
        mHolidayAdapter = HolidayAdapter(this, mutableListOf())
        recyclerView.adapter = mHolidayAdapter
        loadHolidays()
    }

    private fun loadHolidays() {
        // The id is parsed as a Short: "2" gives 2, while a missing argument or text that is not a
        // number in Short range gives null, which is passed to the repository unchanged.
        val officeId = arguments?.getString(BUNDLE_OFFICE_ID)?.toShortOrNull()
        val holidays: List<DevTrackerEvent> = RepositoryFactory.getDevTracerEventRepository(mActivity)
            .getHolidays(officeId) ?: emptyList()
        // sortedBy builds a new list, so the repository's list is not changed, and events with
        // equal starts keep their order.
        mHolidayAdapter?.refresh(holidays.sortedBy { it.start })
    }

    companion object {
        private const val BUNDLE_OFFICE_ID = "office_id"

        fun newInstance(officeId: String): HolidayFragment {
            val fragment = HolidayFragment()
            fragment.arguments = Bundle().apply {
                putString(BUNDLE_OFFICE_ID, officeId)
            }
            return fragment
        }
    }
}
