/*
 * Bottom-anchored dialog for choosing leave filters in three groups: leave time, leave status and
 * leave type. A caller seeds the current selections through setFilterMap, and initUI hands each
 * group's list to an EmployeeFilterAdapter with its fixed options and group key, laid out as
 * flexbox chips. While started, the dialog listens on the default EventBus for EmployeeFilterEvent
 * and re-decides on each one whether the clear button shows. The clear button empties all three
 * lists and posts one empty event per group.
 */
package com.torvevex.devcomm.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.fragment.app.DialogFragment
import com.torvevex.devcomm.R
import com.torvevex.devcomm.events.EmployeeFilterEvent
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.adapter.EmployeeFilterAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.android.synthetic.main.fragment_leavefilter.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LeaveFilterDialog : DialogFragment() {

    private lateinit var rootView: View

    /**
     * The same list object goes to the adapter and is emptied in place by the clear button, so it
     * is never reassigned.
     */
    private val mLeaveTimeList: ArrayList<String> = ArrayList()

    private val mLeaveStatusList: ArrayList<String> = ArrayList()

    private val mLeaveTypeList: ArrayList<String> = ArrayList()

    companion object {
        const val PAST = "Past"
        const val UPCOMING = "Upcoming"

        const val HALF_DAY = "Half Day"
        const val FULL_DAY = "Full Day"

        const val APPROVED = "Approved"
        const val CANCELLED = "Cancelled"
        const val DECLINED = "Denied"
        const val PENDING = "Pending"

        // Group keys used by the filter map, the adapters and the posted events alike.
        const val LEAVE_TIME = "LEAVE_TIME"
        const val LEAVE_TYPE = "LEAVE_TYPE"
        const val LEAVE_STATUS = "LEAVE_STATUS"
    }

    /**
     * Appends rather than replaces: a key missing from the map leaves its list as it is, and
     * calling this twice with LEAVE_TIME mapped to [Past] leaves [Past, Past]. initUI runs
     * checkFilter on these lists, so a call after onCreateView leaves the clear button's
     * visibility stale until the next event.
     */
    fun setFilterMap(filterMap: Map<String, List<String>>) {

        if (filterMap.containsKey(LEAVE_TIME)) {
            // The !! cannot fail, because containsKey was checked and the map's values are
            // non-null lists.
            mLeaveTimeList.addAll(filterMap[LEAVE_TIME]!!)
        }

        if (filterMap.containsKey(LEAVE_STATUS)) {
            mLeaveStatusList.addAll(filterMap[LEAVE_STATUS]!!)
        }

        if (filterMap.containsKey(LEAVE_TYPE)) {
            mLeaveTypeList.addAll(filterMap[LEAVE_TYPE]!!)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // rootView must be set before initUI, since every step there and checkFilter read it.
        rootView = inflater.inflate(R.layout.fragment_leavefilter, container, false)

        initUI()

        return rootView
    }

    private fun initUI() {

        val leaveTimeAdapter = EmployeeFilterAdapter(
            activity!!,
            listOf(UPCOMING, PAST),
            mLeaveTimeList,
            LEAVE_TIME
        )
        rootView.rvLeaveTimeChips.layoutManager = FlexboxLayoutManager(activity!!)
        rootView.rvLeaveTimeChips.adapter = leaveTimeAdapter

        val leaveStatusAdapter = EmployeeFilterAdapter(
            activity!!,
            listOf(APPROVED, CANCELLED, DECLINED, PENDING),
            mLeaveStatusList,
            LEAVE_STATUS
        )

        // Only the status chips get colours, keyed by the same strings as the options, so
        // DECLINED, whose text is "Denied", maps to red_300.
        leaveStatusAdapter.setItemColors(
            mapOf(
                APPROVED to R.color.green_300,
                CANCELLED to R.color.deep_orange_300,
                PENDING to R.color.blue_300,
                DECLINED to R.color.red_300
            )
        )
        rootView.rvLeaveStatusChips.layoutManager = FlexboxLayoutManager(activity!!)
        rootView.rvLeaveStatusChips.adapter = leaveStatusAdapter

        val leaveTypeAdapter = EmployeeFilterAdapter(
            activity!!,
            listOf(FULL_DAY, HALF_DAY),
            mLeaveTypeList,
            LEAVE_TYPE
        )
        rootView.rvLeaveTypeChips.layoutManager = FlexboxLayoutManager(activity!!)
        rootView.rvLeaveTypeChips.adapter = leaveTypeAdapter

        // The down arrow only closes the dialog and posts no event.
        rootView.imgDownArrowFilterBottomSheet.setOnClickListener { dismiss() }

        // This dialog is itself registered while started, so onEvent receives the three posts
        // below and checkFilter hides the button.
        rootView.btnLeaveClearFilter.setOnClickListener {
            mLeaveTimeList.clear()
            leaveTimeAdapter.notifyDataSetChanged()

            mLeaveStatusList.clear()
            leaveStatusAdapter.notifyDataSetChanged()

            mLeaveTypeList.clear()
            leaveTypeAdapter.notifyDataSetChanged()

            EventBus.getDefault().post(EmployeeFilterEvent(LEAVE_TIME, emptyList()))

            EventBus.getDefault().post(EmployeeFilterEvent(LEAVE_TYPE, emptyList()))

            EventBus.getDefault().post(EmployeeFilterEvent(LEAVE_STATUS, emptyList()))

        }

        // Sets the clear button's first visibility from the seeded lists.
        checkFilter()
    }

    override fun onStart() {
        super.onStart()
        // Full width, content height and pinned to the bottom; the transparent window background
        // leaves only the inflated layout's own background visible.
        dialog?.window?.apply {
            setLayout(MATCH_PARENT, WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Paired with unregister in onStop; EventBus rejects a second register of the same
        // subscriber, so the two calls must stay balanced.
        EventBus.getDefault().register(this)

    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Ignores the event's key and values and only re-reads the three lists; MAIN delivery keeps
     * the view access on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EmployeeFilterEvent) {
        checkFilter()
    }

    /**
     * The button shows when any list has an entry; INVISIBLE rather than GONE keeps its space, so
     * the layout does not shift when it hides.
     */
    private fun checkFilter() {
        if (mLeaveTimeList.isEmpty() &&
            mLeaveStatusList.isEmpty() &&
            mLeaveTypeList.isEmpty()
        ) {
            rootView.btnLeaveClearFilter.visibility = View.INVISIBLE
        } else {
            rootView.btnLeaveClearFilter.setVisibility(true)
        }
    }

}
