/*
 * Shows an attendance report: a horizontal strip of attendance types above a searchable list of
 * contacts, each tagged with its type. syncAttendance starts a ReadAttendance task, which reads
 * and parses the raw attendance off the main thread and then fills both adapters, stores the
 * present count and the user's own status, and reapplies the current filter and search query.
 * Tapping a type toggles it in the filter and posts an AttendanceSortEvent, which onEvent turns
 * into a refiltered contact list. A bottom sheet, opened from the FAB, holds further filter
 * controls, and back presses close it before leaving the screen.
 */
package com.torvevex.devcomm.view.activity

import android.content.Context
import android.os.AsyncTask
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.torvevex.devcomm.R
import com.torvevex.devcomm.appwidget.AttendanceBaseWidgetProvider
import com.torvevex.devcomm.constants.Attendance
import com.torvevex.devcomm.data.preferences.AttendanceHelper
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.events.AttendanceSortEvent
import com.torvevex.devcomm.events.BackPressEvent
import com.torvevex.devcomm.services.AttendanceAdminService
import com.torvevex.devcomm.utils.DisplayUtil
import com.torvevex.devcomm.utils.view.hideKeyboard
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.adapter.AttendanceReportAdapter
import com.torvevex.devcomm.view.adapter.ContactAttendanceReportAdapter
import com.torvevex.devcomm.widget.recyclerview.RecyclerViewTouchListener
import com.torvevex.devcomm.widget.recyclerview.ViewListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.activity_attendance_report.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AttendanceReportActivity : CoreActivity(), SearchView.OnQueryTextListener {

    /**
     * Assigned in onCreate; onBackPressed reads it, so it must not run before onCreate.
     */
    lateinit var bottomSheetFilterAttendance: BottomSheetBehavior<*>

    private var mSearchView: SearchView? = null
    private var mAttendanceReportAdapter: AttendanceReportAdapter? = null
    private var mContactListAdapter: ContactAttendanceReportAdapter? = null

    override fun getLayoutRes(): Int =
        R.layout.activity_attendance_report

    override fun onCreate() {

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        imgToolbarUserProfile.visibility = View.GONE
        frameNotifications.visibility = View.GONE
        setToolbarTitle("Attendance Report")

        rv_attendance.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        // Starts with an empty map; ReadAttendance fills it once parsing finishes.
        mAttendanceReportAdapter = AttendanceReportAdapter(mActivity, HashMap())
        rv_attendance.adapter = mAttendanceReportAdapter

        rv_basic.setProgressView(progress_rv)
        rv_basic.setEmptyView(viewEmpty)
        lyt_swipe_refresh.setOnRefreshListener { syncAttendance() }

        rv_basic.clipToPadding = false
        // Leaves 72dp below the last contact row, and because clipToPadding is false the rows can
        // scroll into that space.
        rv_basic.setPadding(0, 0, 0, DisplayUtil.dpToPixel(mActivity, 72f))
        mContactListAdapter = ContactAttendanceReportAdapter(mActivity, null)
        rv_basic.adapter = mContactListAdapter

        // Hides the keyboard on the first touch but returns false, so the list still receives the
        // event and scrolls normally.
        rv_basic.setOnTouchListener {

                v, event ->

            if (event.action == MotionEvent.ACTION_DOWN)
                mActivity.hideKeyboard()
            false
        }

        val listener = RecyclerViewTouchListener(rv_attendance)
        listener.setClickListener(object : ViewListener.ClickListener {

            override fun <T : ViewGroup?> onItemClick(parent: T, view: View?, position: Int) {

                val item = mAttendanceReportAdapter!!.getItem(position)

                // Works on a copy so the contact adapter's own filter list is only changed through
                // the event. For example, with the filter at [P], tapping A gives [P, A], and
                // tapping P then gives [A].
                val attendanceList = ArrayList(mContactListAdapter!!.attendanceFilterList)

                // Toggle the tapped attendance type in the filter
                if (attendanceList.contains(item)) {
                    attendanceList.remove(item)
                } else {

                    attendanceList.add(item)
                }

                mAttendanceReportAdapter?.applyFilter(attendanceList)
                // onEvent(AttendanceSortEvent) receives this on the main thread and refilters the
                // contact list.
                EventBus.getDefault().post(AttendanceSortEvent(attendanceList, false))

            }
        })
        rv_attendance.addOnItemTouchListener(listener)

        bottomSheetFilterAttendance = BottomSheetBehavior.from(findViewById<View>(R.id.filter_attendance))
        // Starts hidden; only the FAB below opens it, and it opens half expanded.
        bottomSheetFilterAttendance.state = BottomSheetBehavior.STATE_HIDDEN
        fabFilterAttendance.setOnClickListener { bottomSheetFilterAttendance.state = BottomSheetBehavior.STATE_HALF_EXPANDED }

        syncAttendance()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.menu_search, menu)
        val searchItem = menu?.findItem(R.id.action_search)
        mSearchView = searchItem?.actionView as SearchView?

        mSearchView?.setOnQueryTextListener(this)

        mSearchView?.let {

            it.setIconifiedByDefault(true)
            // Returning false lets the SearchView finish its normal close, while the toolbar title
            // reappears.
            it.setOnCloseListener {

                tvToolbarTitle?.setVisibility(true)
                false
            }
            it.setOnSearchClickListener {

                tvToolbarTitle?.setVisibility(false)
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // The home item is also passed on to the superclass after triggering back.
        return super.onOptionsItemSelected(item)
    }

    private fun syncAttendance() {

        // ReadAttendance turns the spinner off in onPostExecute, on both success and failure.
        lyt_swipe_refresh.isRefreshing = true
        ReadAttendance(mActivity!!).execute()

    }

    /**
     * Inner class so it can reach the activity's adapters and views when it finishes.
     */
    inner class ReadAttendance(private val context: Context) : AsyncTask<Void, Void, HashMap<String, List<String>>?>() {

        private var mException: Exception? = null
        /**
         * Kept after doInBackground so onPostExecute can hand the unparsed rows to the contact
         * adapter.
         */
        private var mRawAttendanceMap: List<List<Any>>? = null

        /**
         * Any failure in reading or parsing is stored and null is returned, so onPostExecute can
         * show the error instead of crashing.
         */
        override fun doInBackground(vararg params: Void): HashMap<String, List<String>>? {
            try {
                mRawAttendanceMap = AttendanceAdminService.readRawAttendance(context)
                return AttendanceAdminService.parseAttendance(context, mRawAttendanceMap)
            } catch (e: Exception) {
                mException = e
                return null
            }

        }

        override fun onPostExecute(outputData: HashMap<String, List<String>>?) {
            super.onPostExecute(outputData)
            if (outputData != null) {

                mAttendanceReportAdapter?.refresh(outputData)
                // Maps each name to its attendance type
                val mutableMapOf = HashMap<String, String>()
                outputData.forEach { (t, u) ->

                    u.forEach { mutableMapOf[it] = t }
                }

                // Each list is copied into a new mutable list, so the adapter can change these
                // lists without touching outputData.
                mContactListAdapter?.attendanceMapReverse = HashMap(outputData.mapValues { it.value.toMutableList() })
                mContactListAdapter?.mRawAttendanceMap = mRawAttendanceMap
                mContactListAdapter?.attendanceMap = mutableMapOf
                mContactListAdapter?.notifyDataSetChanged()

                // When no one is marked P, the stored present count is left unchanged rather than
                // reset to zero.
                if (outputData.containsKey(Attendance.P.name)) {

                    AttendanceHelper.setAttendancePresentCount(mActivity!!, outputData[Attendance.P.name]!!.size)
                }

                // Skipped when the ProfileHelper check returns true; otherwise the user's own
                // status is saved and the home-screen widget is refreshed.
                if (!ProfileHelper.amISanjyVyas(context)) {

                    val contact = ProfileHelper.getMyContact(mActivity!!)
                    // The lookup is by full name; a missing contact or a name not in the report
                    // yields null, and nothing is saved.
                    val present = mutableMapOf[contact?.fullName]
                    if (present != null) {
                        AttendanceHelper.setAttendance(mActivity!!, present)
                        AttendanceBaseWidgetProvider.setWidget(context)
                    }
                }

                // Reapplies the current type filter and search text to the freshly loaded data.
                mContactListAdapter?.filterByAttendance()
                mContactListAdapter?.filter?.filter(mSearchView?.query)

            } else if (mException != null) {
                Toast.makeText(context, mException?.message, Toast.LENGTH_LONG).show()
            }

            lyt_swipe_refresh.isRefreshing = false
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {

        // Searching is done live in onQueryTextChange, so submitting does nothing extra.
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {

        // The query is stored on the adapter before filtering starts.
        mContactListAdapter?.query = newText
        mContactListAdapter?.filter?.filter(newText)
        return false
    }

    override fun onBackPressed() {

        // While the sheet is open, back never finishes the activity. It either hides the sheet
        // directly or posts a BackPressEvent for a subscriber to handle.
        if (bottomSheetFilterAttendance.state == BottomSheetBehavior.STATE_HALF_EXPANDED || bottomSheetFilterAttendance.state == BottomSheetBehavior.STATE_EXPANDED) {

            // Hides the sheet directly only when it may be hidden and its collapsed state is
            // skipped.
            if (bottomSheetFilterAttendance.isHideable && bottomSheetFilterAttendance.skipCollapsed) {

                bottomSheetFilterAttendance.state = BottomSheetBehavior.STATE_HIDDEN
                return
            }

            EventBus.getDefault().post(BackPressEvent())
        } else {
            super.onBackPressed()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AttendanceSortEvent) {

        mContactListAdapter?.filterByAttendance(event.attendanceList)
        mContactListAdapter?.filter?.filter(mSearchView?.query)
        mContactListAdapter?.query = mSearchView?.query?.toString()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppSyncEvent) {

        // Every other sync action is ignored here.
        if (event.action == ACTION_SYNC_ATTENDANCE) {

            syncAttendance()
        }
    }

    fun setFilterApplied(isFilterApplied: Boolean) {

        // The FAB is hidden while a filter is applied and shown again when it is cleared.
        fabFilterAttendance.setVisibility(!isFilterApplied)
    }

    companion object {

        /**
         * Action value that onEvent(AppSyncEvent) matches before starting a resync.
         */
        const val ACTION_SYNC_ATTENDANCE = "ATTENDANCE_SYNC"
    }
}
