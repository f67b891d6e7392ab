/*
 * Shows the time-off requests for a chosen year and filters them on the device. The requests are
 * fetched through RetrofitClient and ResponseManager when the screen resumes and whenever the year
 * popup picks a year. On success the result is stored in mRequestList, and loadLeaves narrows it
 * by time, status and type from mFilterMap, sorts it and hands it to the adapter. An
 * EmployeeFilterEvent on the main thread updates mFilterMap, reruns loadLeaves without refetching
 * and retints the filter icon.
 */
package com.torvevex.devcomm.view.activity

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Menu
import android.view.MenuItem
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.network.entity.model.TimeOffModel
import com.torvevex.devcomm.data.retrofit.manager.ResponseManager
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.events.EmployeeFilterEvent
import com.torvevex.devcomm.utils.PopupUtil
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.getColorRes
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.adapter.TimeOffRequestAdapter
import com.torvevex.devcomm.view.dialog.LeaveFilterDialog
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_time_off_request.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TimeOffRequestActivity : CoreActivity(), SwipeRefreshLayout.OnRefreshListener {

    private lateinit var mTimeOffRequestAdapter: TimeOffRequestAdapter

    /**
     * Holds the unfiltered server result so that filter changes can be reapplied without another
     * call; it is replaced on each successful fetch.
     */
    private var mRequestList: List<TimeOffModel> = arrayListOf()

    override fun getLayoutRes(): Int = R.layout.activity_time_off_request

    private var mFilterMenu: MenuItem? = null

    /**
     * Starts with the status filter set to Pending, so the first load shows only pending requests
     * and the filter icon starts in its active tint.
     */
    private val mFilterMap = HashMap<String, List<String>>().also { list ->
        list["LEAVE_STATUS"] = listOf("Pending")
    }


    override fun onCreate() {
        initToolbar()
        setRecyclerViewProperties()
        // The year field must be filled before onResume's first fetch reads it.
        initYearFilter()
    }

    private fun initYearFilter() {
        // Defaults to the current calendar year.
        etYearFilter.text =
            Calendar.getInstance().get(Calendar.YEAR).toString()
        etYearFilter.setOnClickListener {

            PopupUtil.showYearPopup(it) { yearFilter ->
                etYearFilter.text = yearFilter
                // A new year refetches, and the filters already in mFilterMap are applied to the
                // new result.
                callTimeOffRequestsAPI()
            }

        }
    }


    fun callTimeOffRequestsAPI() {


        // The year is sent exactly as the text shown in the field.
        val year = etYearFilter.text.toString()

        val responseCall =
            RetrofitClient.getTimeOffService()
                .getTimeOffRequests(year)

        ResponseManager(mActivity).apply {
            showProgress = true
        }.handleCall(responseCall).addOnSuccessListener {
            // Replaces the stored list, then reapplies the current filters to it.
            mRequestList = it.values as ArrayList<TimeOffModel>
            loadLeaves()
        }
    }

    private fun setRecyclerViewProperties() {
        mTimeOffRequestAdapter =
            TimeOffRequestAdapter(mActivity, mActivityFactory, arrayListOf())
        rv_basic.setHasFixedSize(true)
        rv_basic.clipToPadding = false
        rv_basic.setEmptyView(viewEmpty)
        rv_basic.setProgressView(progress_rv)
        tvEmptyView.text = getString(R.string.empty_view_message_no_timeoff_request)
        // The refresh listener only clears the indicator (see onRefresh) and does not reload.
        lyt_swipe_refresh.setOnRefreshListener(this)
        rv_basic.adapter = mTimeOffRequestAdapter


    }


    private fun initToolbar() {
        with(supportActionBar!!) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
            tvToolbarTitle.text = getString(R.string.title_time_off_request_receive)
            rlToolbarCustomView.setVisibility(false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // finish current activity
                mActivity.onBackPressed()
                true
            }
            R.id.action_timeoff -> {
                // The dialog receives the current filter map, and its choices return through
                // onEvent.
                LeaveFilterDialog().also { it.setFilterMap(mFilterMap) }
                    .show(supportFragmentManager, "Timeoff Request Filter Dialog")
                true
            }
            else -> {
                // Toggle the checked state of the item.
                item.isChecked = !item.isChecked
                return true
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_time_off, menu)
        // Kept so the icon can be retinted when filters change; it stays null until the menu is
        // created, so applyFilterMenuTint skips the tint before then.
        mFilterMenu = menu?.findItem(R.id.action_timeoff)
        applyFilterMenuTint()
        return true
    }


    override fun onRefresh() {
        // Only stops the spinner and fetches nothing.
        lyt_swipe_refresh.isRefreshing = false
    }

    override fun onResume() {
        super.onResume()
        // Refetches every time the screen comes back to the foreground.
        callTimeOffRequestsAPI()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EmployeeFilterEvent) {

        // An empty selection removes the key, so that category is treated as unfiltered and the
        // icon can return to its normal tint once no keys remain.
        if (event.filter.isNotEmpty()) {
            mFilterMap[event.action] = event.filter
        } else {
            mFilterMap.remove(event.action)
        }

        loadLeaves()
        applyFilterMenuTint()
    }

    private fun loadLeaves() {
        //Filter
        val filterByTime = mFilterMap["LEAVE_TIME"]
        val filterByStatus = mFilterMap["LEAVE_STATUS"]
        val filterByType = mFilterMap["LEAVE_TYPE"]

        val requests1 = arrayListOf<TimeOffModel>()
        // Each selected time value adds its half of the list in selection order, so choosing both
        // Upcoming and Past keeps everything, and an unrecognised value adds nothing.
        if (!filterByTime.isNullOrEmpty()) {
            val today = CalendarUtils.toLocalDate(Calendar.getInstance().timeInMillis)
            val (upComingRequests, pastRequests) =
                mRequestList.partition { it.startDate_2.toEpochDay() >= today.toEpochDay() }
            filterByTime.forEach { filterString ->
                when (filterString) {
                    "Upcoming" -> {
                        requests1.addAll(upComingRequests)
                    }
                    "Past" -> {
                        requests1.addAll(pastRequests)
                    }

                }
            }
        }else{
            requests1.addAll(mRequestList)
        }

        val requests2 = arrayListOf<TimeOffModel>()
        if (!filterByStatus.isNullOrEmpty()) {
            // Matches are appended status by status, so the list is grouped by status until the
            // final sort.
            filterByStatus.forEach { filterString ->
                requests1.asSequence().filter { it.status == filterString }
                    .forEach { requests2.add(it) }
            }
        }else{
            requests2.addAll(requests1)
        }
        val requests3 = arrayListOf<TimeOffModel>()
        if (!filterByType.isNullOrEmpty()) {
            val (fullDayRequests,halfDayRequests) =
                requests2.partition { it.hours!!.toFloat() > "4.5".toFloat() }
            filterByType.forEach { filterString ->
                when (filterString) {
                    "Full Day" -> {
                        requests3.addAll(fullDayRequests)
                    }
                    "Half Day" -> {
                        requests3.addAll(halfDayRequests)
                    }

                }
            }
        }else{
            requests3.addAll(requests2)
        }


        // sortedBy is stable, so requests with the same start date keep the order the filters
        // produced.
        val finalRequests = requests3.sortedBy { it.startDate_2 }
        mTimeOffRequestAdapter.setData(finalRequests)

    }


    private fun applyFilterMenuTint() {
        // Any key left in the map, even a single one, switches the icon to the primary colour.
        val menuTint = if (mFilterMap.isEmpty()) R.color.menuIconTint
        else R.color.colorPrimary
        mFilterMenu?.let { applyTint(it, menuTint) }
    }

    private fun applyTint(menuItem: MenuItem, color: Int) {
        // SRC_ATOP repaints the icon's visible pixels in the given colour; the menu item must have
        // an icon or this throws.
        menuItem.icon!!.colorFilter = PorterDuffColorFilter(getColorRes(color), PorterDuff.Mode.SRC_ATOP)
    }


}
