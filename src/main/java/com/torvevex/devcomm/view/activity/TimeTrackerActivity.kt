/*
 * Shows the stored time cards in a list with sticky headers, a bottom sheet for filtering and a
 * floating button that opens AddTimeCardActivity. The list starts with every card from the
 * time-card repository, and refreshTimeCards later swaps in whatever list it is given. The
 * isFilterApplied flag ties the parts together: while it is true, sync events leave the shown list
 * alone and a total-hours line is shown. Callers should therefore set the flag with
 * setFilterApplied before calling refreshTimeCards, so the total matches the list.
 */
package com.torvevex.devcomm.view.activity

import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.TimeCard
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.view.adapter.TimeCardAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior

import kotlinx.android.synthetic.main.activity_time_tracker.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.zakariya.stickyheaders.StickyHeaderLayoutManager

/**
 * Screen that shows the list of [TimeCard] .
 *
 */

class TimeTrackerActivity : CoreActivity() {


    /**
     * Running sum of taskHours for the shown cards; reset to zero on each filtered refresh.
     */
    private var hours: Float = 0f
    lateinit var timeCardAdapter: TimeCardAdapter

    lateinit var bottomSheetSearchTimeCard: BottomSheetBehavior<*>
    /**
     * While true, sync events do not reload the list and the hours total is shown.
     */
    private var isFilterApplied: Boolean = false


    override fun getLayoutRes(): Int = R.layout.activity_time_tracker

    override fun onCreate() {

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        imgToolbarUserProfile.visibility = View.GONE
        frameNotifications.visibility = View.GONE
        setToolbarTitle(R.string.title_time_tracker)

        rvTimeCards!!.layoutManager = StickyHeaderLayoutManager()
        rvTimeCards!!.setEmptyView(viewEmpty)
        rvTimeCards!!.setProgressView(progress_rv)

        // Starts with every stored card; a null repository result becomes an empty list.
        timeCardAdapter = TimeCardAdapter(mActivity, RepositoryFactory.getTimeCardRepository(this).getTimeCards().orEmpty())
        rvTimeCards!!.adapter = timeCardAdapter

        bottomSheetSearchTimeCard = BottomSheetBehavior.from(filter_time_sheet)
        // Keeps the sheet from adding the system gesture inset as bottom padding.
        bottomSheetSearchTimeCard.isGestureInsetBottomIgnored = true

        fabAddTimeCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Closes an open filter sheet first so it is not left expanded when the user
                // returns.
                if (bottomSheetSearchTimeCard.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetSearchTimeCard.state = BottomSheetBehavior.STATE_COLLAPSED
                }
                mActivityFactory!!.startActivity(AddTimeCardActivity::class.java)
            }
        })

    }


    /**
     * Delivered on the main thread because the handler updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppSyncEvent) {
        if (event.action == BaseJobIntentService.EVENT_TIME_CARD_SYNC) {
            // Ignored while a filter is active, so a background sync does not overwrite the
            // filtered results with the full list.
            if (!isFilterApplied)
                refreshTimeCards(RepositoryFactory.getTimeCardRepository(this).getTimeCards().orEmpty().toMutableList())
        }
    }

    fun loadTodayCards() {
        refreshTimeCards(RepositoryFactory.getTimeCardRepository(this).getTimeCards().orEmpty().toMutableList())
    }

    fun refreshTimeCards(timeCards: MutableList<TimeCard>) {
        timeCardAdapter.refreshCards(timeCards)
        getTotalHoursCount(timeCards)
    }

    /**
     * Example with the filter on: cards of 2.5 and 1.5 hours give "Total: 4.0". Each card must
     * have a non-null taskHours, or the !! throws.
     */
    private fun getTotalHoursCount(items: MutableList<TimeCard>) {
        if (isFilterApplied) {
            hours = 0.0f
            items.forEach {
                hours += it.taskHours!!.toFloat()
            }
            tvTotalHoursCount.visibility = View.VISIBLE
            tvTotalHoursCount.text = "Total: $hours"
        } else tvTotalHoursCount.visibility = View.GONE
    }

    /**
     * True hides the button and false shows it.
     */
    fun toggleFabAddTimeCard(handleFab: Boolean) {
        if (handleFab) {
            fabAddTimeCard.hide()
        } else {
            fabAddTimeCard.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search_time_card, menu)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        } else if (item.itemId == R.id.action_filter_time) {
            bottomSheetSearchTimeCard.state = BottomSheetBehavior.STATE_EXPANDED
        }
        return true
    }

    /**
     * Back closes an expanded sheet first, hiding it when it is hideable and skips the collapsed
     * state and collapsing it otherwise; only a sheet that is not expanded lets back leave the
     * screen.
     */
    override fun onBackPressed() {
        if (bottomSheetSearchTimeCard.state ==
            BottomSheetBehavior.STATE_EXPANDED
        ) {
            if (bottomSheetSearchTimeCard.isHideable &&
                bottomSheetSearchTimeCard.skipCollapsed
            ) {
                bottomSheetSearchTimeCard.state = BottomSheetBehavior.STATE_HIDDEN
            } else {
                bottomSheetSearchTimeCard.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        } else {
            super.onBackPressed()
        }
    }

    fun setFilterApplied(isFilterApplied: Boolean) {
        this.isFilterApplied = isFilterApplied
    }

    /**
     * The dates are compared as plain strings, so the total is hidden only when both strings are
     * identical.
     */
    fun checkDates(startDate: String, endDate: String) {
        if (startDate == endDate) {
            tvTotalHoursCount.visibility = View.GONE
        } else tvTotalHoursCount.visibility = View.VISIBLE
    }
}
