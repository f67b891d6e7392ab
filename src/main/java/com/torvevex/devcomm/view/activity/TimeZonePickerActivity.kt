/*
 * Lets the user pick a time zone and returns it to the calling activity as a result. The available
 * zone IDs are reduced to one zone per distinct offset, ordered by offset, and each is turned into
 * a TimeZoneModel with a "GMT±h:mm" label. The models are handed to TimezoneAdapter, and text
 * typed in the search field is passed to the adapter's filter. Tapping a row sets RESULT_OK with
 * the chosen model and finishes. While the screen is resumed, a Handler refreshes the adapter once
 * a second, and onPause cancels it.
 */
package com.torvevex.devcomm.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DividerItemDecoration

import com.torvevex.devcomm.R
import com.torvevex.devcomm.model.TimeZoneModel
import com.torvevex.devcomm.utils.getOffSet
import com.torvevex.devcomm.view.adapter.TimezoneAdapter
import com.torvevex.devcomm.widget.recyclerview.RecyclerViewTouchListener
import com.torvevex.devcomm.widget.recyclerview.ViewListener

import kotlinx.android.synthetic.main.activity_time_zone_picker.*

import java.util.TimeZone
import java.util.TreeMap
import java.util.concurrent.TimeUnit

import kotlin.math.abs

/**
 * Get all available timezone and make it selectable and searchable
 */

class TimeZonePickerActivity : CoreActivity() {

    private lateinit var mTimezoneAdapter: TimezoneAdapter

    companion object {
        /**
         * The TreeMap is keyed by offset, so zones that share an offset collapse into one entry,
         * and a later ID replaces an earlier one. Values come out sorted from the most negative
         * offset to the most positive. Only the device's own default ID is skipped, so other zones
         * with the same offset can still appear.
         */
        private fun getAvailableTimeZones(): MutableList<TimeZoneModel> {
            val timeZoneTreeMap = TreeMap<Int, TimeZoneModel>()
            for (id in TimeZone.getAvailableIDs()) {
                if (!id.equals(TimeZone.getDefault().id, ignoreCase = true)){
                     timeZoneTreeMap[TimeZone.getTimeZone(id).getOffSet()] =
                        getTimeZoneModel(TimeZone.getTimeZone(id))
                }
            }
            return ArrayList(timeZoneTreeMap.values)
        }

        /**
         * The offset is treated as milliseconds. For example, 19800000 ms gives 5 hours, and 330 −
         * 300 = 30 minutes, so the label is "GMT+5:30". The minutes use abs() because the sign is
         * carried by the hour part.
         */
        fun getTimeZoneModel(timeZone: TimeZone): TimeZoneModel {
            // A positive hour count needs an explicit "+". Zero and negative hours go to the other
            // branch, where %d prints its own minus sign.
            return if (TimeUnit.MILLISECONDS.toHours(timeZone.getOffSet().toLong()) > 0) {
                TimeZoneModel(
                    timeZone = String.format(
                        "%s",
                        timeZone.id
                    ),
                    format = String.format(
                        "GMT+%d:%02d", TimeUnit.MILLISECONDS.toHours(timeZone.getOffSet().toLong()),
                        abs(
                            TimeUnit.MILLISECONDS.toMinutes(timeZone.getOffSet().toLong()) -
                                    TimeUnit.HOURS.toMinutes(
                                        TimeUnit.MILLISECONDS.toHours(
                                            timeZone.getOffSet().toLong()
                                        )
                                    )
                        )
                    ),
                    displayName = timeZone.displayName
                )
            } else {
                // Example: −12600000 ms gives −3 hours, and |−210 − (−180)| = 30 minutes, so the
                // label is "GMT-3:30". An offset of zero gives "GMT0:00".
                TimeZoneModel(
                    timeZone = String.format(
                        "%s",
                        timeZone.id
                    ),
                    format = String.format(
                        "GMT%d:%02d", TimeUnit.MILLISECONDS.toHours(timeZone.getOffSet().toLong()),
                        abs(
                            TimeUnit.MILLISECONDS.toMinutes(timeZone.getOffSet().toLong()) -
                                    TimeUnit.HOURS.toMinutes(
                                        TimeUnit.MILLISECONDS.toHours(
                                            timeZone.getOffSet().toLong()
                                        )
                                    )
                        )
                    ),
                    displayName = timeZone.displayName
                )
            }
        }

        /**
         * Key under which the chosen TimeZoneModel is placed in the result Intent.
         */
        const val TIMEZONE_MODEL_EXTRA = "TIMEZONE_MODEL_EXTRA"
    }

    override fun getLayoutRes(): Int = R.layout.activity_time_zone_picker

    override fun onCreate() {

        rlToolbarCustomView.visibility = View.GONE
        setToolbarTitle(getString(R.string.title_select_timezone))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_close_24dp)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        rv_basic.setProgressView(progress_rv)
        rv_basic.setEmptyView(viewEmpty)
        // Swipe-to-refresh is turned off because the list is built once from the system zones.
        lyt_swipe_refresh.isEnabled = false

        // The zone list is built once, here on the main thread, when the screen is created.
        mTimezoneAdapter = TimezoneAdapter(mActivity, getAvailableTimeZones())
        rv_basic!!.adapter = mTimezoneAdapter
        val dividerItemDecoration = DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL)
        rv_basic!!.addItemDecoration(dividerItemDecoration)

        val recyclerViewTouchListener = RecyclerViewTouchListener(rv_basic)
        recyclerViewTouchListener.setClickListener(object : ViewListener.ClickListener {
            override fun <T : ViewGroup?> onItemClick(fromView: T, view: View?, position: Int) {
               // The tapped position is looked up in the adapter's getItems(), not in the original
               // list.
               val timeZoneModel= mTimezoneAdapter.getItems()[position]
                val data = Intent()
                data.putExtra(TIMEZONE_MODEL_EXTRA, timeZoneModel)
                setResult(
                    Activity.RESULT_OK,
                    data
                )
                finish()
            }
        })
        rv_basic!!.addOnItemTouchListener(recyclerViewTouchListener)

        edtSearchTimezone.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Filters on every keystroke, not on submit.
                onQueryTextChange(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }
        })
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // Home is handled by onBackPressed, and the item is still passed on to the superclass.
        return super.onOptionsItemSelected(item)
    }


    /**
     * Always returns false.
     */
    fun onQueryTextChange(newText: String): Boolean {
        mTimezoneAdapter.getFilter().filter(newText)
        return false
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, so only one refresh chain runs while the screen is visible.
        startTimeUpdateTask()
    }

    override fun onPause() {
        super.onPause()
        // Without this, the self-reposting runnable would keep firing after the screen leaves the
        // foreground.
        stopTimeUpdateTask()
    }

    /**
     * A Handler built with no Looper argument uses the constructing thread's looper, which is the
     * main thread for an activity field.
     */
    var mHandler: Handler = Handler()

    // Refreshes the list every second so the shown times stay current
    private var mHandlerTask: Runnable = object : Runnable {
        override fun run() {
            mTimezoneAdapter.notifyDataSetChanged()
            // Schedules itself again, so one run() call starts an endless once-a-second loop until
            // its callbacks are removed.
            mHandler.postDelayed(this, 1000)
        }
    }

    private fun startTimeUpdateTask() {
        // Running it directly refreshes at once and schedules the next tick. A second call without
        // a stop in between would start a second loop.
        mHandlerTask.run()
    }

    private fun stopTimeUpdateTask() {
        mHandler.removeCallbacks(mHandlerTask)
    }


}
