/*
 * Shows the user's time-off requests for a chosen year, with leave-balance cards and filtering
 * done on the device. onResume, the year popup and a successful apply result each call
 * fetchTimeOffData. That call loads the year's list into mRequestList and rebuilds the shown rows
 * through loadLeaves. Filter choices arrive as EmployeeFilterEvent on the main thread and are kept
 * in mFilterMap by action key, so a later fetch reapplies the current filters. Balance cards and
 * stored leave info are refreshed only when the chosen year is the current year.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuItem
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.network.entity.model.TimeOffModel
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.retrofit.manager.ResponseManager
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.events.EmployeeFilterEvent
import com.torvevex.devcomm.utils.DisplayUtil
import com.torvevex.devcomm.utils.PopupUtil
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.getColorRes
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.adapter.LeaveInfoAdapter
import com.torvevex.devcomm.view.adapter.TimeOffAdapter
import com.torvevex.devcomm.view.dialog.LeaveFilterDialog
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_time_off.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TimeOffActivity : CoreActivity() {

    private var mTimeOffAdapter: TimeOffAdapter?=null
    /**
     * Unfiltered list from the last successful fetch; loadLeaves always starts from it, so
     * changing a filter needs no new request.
     */
    private var mRequestList = mutableListOf<TimeOffModel>()
    private var mFilterMenu: MenuItem? = null
    /**
     * Keys read in loadLeaves are "LEAVE_TIME", "LEAVE_STATUS" and "LEAVE_TYPE"; an absent key
     * means that stage passes everything through.
     */
    private val mFilterMap = hashMapOf<String, List<String>>()
    private var mLeaveInfoAdapter: LeaveInfoAdapter?=null

    companion object {
        private const val APPLY_TIME_OFF_REQ_CODE = 211
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_time_off
    }

    override fun onCreate() {
        initToolbar()
        rv_basic.apply {
            setHasFixedSize(true)
            setClipToPadding(false)
            // 72dp of bottom padding with clipping off leaves scrollable space below the last row.
            setPadding(0, 0, 0, DisplayUtil.dpToPixel(this@TimeOffActivity, 72f))
            setEmptyView(viewEmpty)
            setProgressView(progress_rv)
        }
        lyt_swipe_refresh.apply {
            // Pull-to-refresh is off; reloads come only from onResume, the year popup and the
            // apply result.
            isEnabled = false
        }

        mTimeOffAdapter = TimeOffAdapter(mActivity)
        rv_basic.adapter = mTimeOffAdapter


        fabAddTimeOff.setOnClickListener {
            mActivityFactory.startActivityForResult(TimeOffApplyActivity::class.java,
                reqCode = APPLY_TIME_OFF_REQ_CODE)
        }

        //Set Current Year
        setLabelVisibility(false)
        etYearFilter.text = Calendar.getInstance().get(Calendar.YEAR).toString()
        etYearFilter.setOnClickListener {
            PopupUtil.showYearPopup(it) { filter ->
                etYearFilter.text = filter
                // fetchTimeOffData reads the year back from etYearFilter's text, so the text must
                // be set before the fetch.
                fetchTimeOffData()
            }
        }

        mLeaveInfoAdapter = LeaveInfoAdapter()
        rvLeaveInfo.adapter = mLeaveInfoAdapter

    }

    override fun onResume() {
        super.onResume()

        fetchTimeOffData()
    }

    private fun initToolbar() {
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tvToolbarTitle.text = getString(R.string.title_time_off_activity)
        rlToolbarCustomView.setVisibility(false)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_time_off, menu)
        // Kept so onEvent can retint the filter icon; it stays null when no menu is passed.
        mFilterMenu = menu?.findItem(R.id.action_timeoff)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                mActivity.onBackPressed()
            }
            R.id.action_timeoff -> {
                //Show Filter Dialog
                val filterDialog = LeaveFilterDialog()
                filterDialog.setFilterMap(mFilterMap)
                filterDialog.show(supportFragmentManager, "Leave Filter Dialog")
            }
        }
        // Returns true for every item, including ones not matched above.
        return true
    }

    /**
     * The request's year comes from the label text; on success the labels become visible and the
     * list is rebuilt with the active filters.
     */
    fun fetchTimeOffData() {
        val yearReq: String = etYearFilter.text.toString()
        val call = RetrofitClient.getTimeOffService().getTimeOffList(yearReq)


        ResponseManager(mActivity).apply {
            showProgress = true
        }.handleCall(call)
            .addOnSuccessListener { timeOffEntity ->
                mRequestList = timeOffEntity.values as ArrayList<TimeOffModel>

                loadLeaves()
                setLabelVisibility(true)

                // Only a current-year fetch updates the balance cards and ProfileHelper; with an
                // earlier year chosen, the previous cards stay as they were.
                if (yearReq.equals(Calendar.getInstance().get(Calendar.YEAR).toString())) {
                    // For the current year the response must carry timeOffAttrs, or this throws.
                    val leaveInfo = timeOffEntity.timeOffAttrs!!.leaveInfoModel
                    ProfileHelper.setLeaveInfo(mActivity, leaveInfo)

                    val mLeaveInfoList =
                        LeaveInfoAdapter.getLeaveInfoCards(this@TimeOffActivity, leaveInfo)
                    //Set current year leave info
                    mTimeOffAdapter?.setLeaveInfoModel(leaveInfo)

                    mLeaveInfoAdapter?.refresh(mLeaveInfoList)
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            APPLY_TIME_OFF_REQ_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    //Reload time off requests
                    fetchTimeOffData()
                }
            }
        }
    }

    private fun setItems(mLeaveList: List<TimeOffModel>){
        mTimeOffAdapter?.refresh(mLeaveList)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(filterEvent: EmployeeFilterEvent) {
        // Removing the key on an empty selection keeps mFilterMap.isEmpty() true exactly when no
        // filter is active, which drives the tint below.
        if (filterEvent.filter.isNotEmpty()) {
            mFilterMap.put(filterEvent.action, filterEvent.filter)
        } else {
            mFilterMap.remove(filterEvent.action)
        }

        loadLeaves()
        val tintColor =
            if (mFilterMap.isEmpty()) R.color.menuIconTint else R.color.colorPrimary
        mFilterMenu?.let { applyTint(it, tintColor) }
    }

    /**
     * Applies the time, then status, then type stage, each working on the previous stage's output.
     * Within a stage, selected values are joined by appending. Selecting both "Upcoming" and
     * "Past" yields each request once, but an unrecognised value appends that stage's whole input.
     */
    private fun loadLeaves() {
        val timeFilter = mFilterMap["LEAVE_TIME"]
        val statusFilter = mFilterMap["LEAVE_STATUS"]
        val typeFilter = mFilterMap["LEAVE_TYPE"]

        val mFinalList = mutableListOf<TimeOffModel>()
        //Time
        if (timeFilter.isNullOrEmpty()) {
            mFinalList.addAll(mRequestList)
        } else {
            val todayDate = CalendarUtils.toLocalDate(Calendar.getInstance().timeInMillis)
            val (mUpcomingLeaves, mPastLeaves) = mRequestList.partition {
                // Compared as epoch days, so a leave starting today counts as upcoming.
                it.startDate_2.toEpochDay() >= todayDate.toEpochDay()
            }
            timeFilter.forEach {
                when (it) {
                    "Upcoming" -> mFinalList.addAll(mUpcomingLeaves)
                    "Past" -> mFinalList.addAll(mPastLeaves)
                    else -> mFinalList.addAll(mRequestList)
                }
            }
        }

        //Status
        val statusListFilter = mutableListOf<TimeOffModel>()
        if (statusFilter.isNullOrEmpty()) {
            statusListFilter.addAll(mFinalList)
        } else {
            // Matches are appended in the order of the selected statuses, using equality on
            // status.
            statusFilter.forEach { status ->
                mFinalList.asSequence().filter { item -> item.status == status }.forEach {
                    statusListFilter.add(it)
                }
            }
        }

        //Type
        val typeListFilter = mutableListOf<TimeOffModel>()
        if (typeFilter.isNullOrEmpty()) {
            typeListFilter.addAll(statusListFilter)
        } else {
            val halfDayCheckValue = "4.5"
            // Hours above 4.5 count as full day; for example "8" is full and "4.5" is half. hours
            // must be non-null and parse as a float.
            val (mFullDay, mHalfDay) = statusListFilter.partition {
                it.hours!!.toFloat() > halfDayCheckValue.toFloat()
            }
            typeFilter.forEach {
                when (it) {
                    "Full Day" -> typeListFilter.addAll(mFullDay)
                    "Half Day" -> typeListFilter.addAll(mHalfDay)
                    else -> typeListFilter.addAll(statusListFilter)
                }
            }
        }

        //Sort the list descending based on the date
        setItems(typeListFilter.sortedByDescending { it.startDate })
    }


    /**
     * Hidden in onCreate and shown after the first successful fetch, so the year picker is not
     * shown before data arrives.
     */
    private fun setLabelVisibility(shouldVisible: Boolean) {
        tvLeaveRequest.setVisibility(shouldVisible)
        ivLeaveBalance.setVisibility(shouldVisible)
        tvYearFilter.setVisibility(shouldVisible)
        etYearFilter.setVisibility(shouldVisible)
    }

    private fun applyTint(menuItem: MenuItem, color: Int) {
        // Tints the menu item's own icon drawable; SRC_ATOP recolours only the icon's drawn
        // pixels. The cast needs a non-null icon.
        val drawable = menuItem.icon as Drawable
        drawable.colorFilter =
            PorterDuffColorFilter(getColorRes(color), PorterDuff.Mode.SRC_ATOP)
    }
}
