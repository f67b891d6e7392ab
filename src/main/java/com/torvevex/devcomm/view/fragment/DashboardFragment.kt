/*
 * Builds the home dashboard: a greeting and date, today's calendar events, hours logged today,
 * leave usage, word-of-the-day chips, the attendance mark and a district zone card. Local data
 * from the time card and event repositories and from the ProfileHelper and AttendanceHelper
 * preferences is painted at once, while leave figures and words come from async calls whose
 * listeners fill their views later. onResume repaints every card, or, when MainActivity has asked
 * for a full sync, goes through onRefresh, which shows progress, refetches and starts
 * SyncAppDataService. Between onStart and onStop the fragment listens on EventBus, so each
 * AppSyncEvent a sync posts repaints only its own card and stops the refresh spinner. Attendance
 * takes one of two paths chosen by the admin flag: admins see a present count, while others see
 * their own mark and set it through a popup menu.
 */
package com.torvevex.devcomm.view.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.AppConstants
import com.torvevex.devcomm.constants.Attendance
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.firestore.FirestoreFactory
import com.torvevex.devcomm.data.network.entity.model.Zones
import com.torvevex.devcomm.data.preferences.AttendanceHelper
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.data.retrofit.manager.ResponseManager
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.services.AttendanceAdminService
import com.torvevex.devcomm.services.AttendanceService
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.services.SyncAppDataService
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.getColorRes
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.utils.view.showToast
import com.torvevex.devcomm.view.activity.AttendanceReportActivity
import com.torvevex.devcomm.view.activity.CoreActivity
import com.torvevex.devcomm.view.activity.MainActivity
import com.torvevex.devcomm.view.activity.TimeOffActivity
import com.torvevex.devcomm.view.activity.TimeOffRequestActivity
import com.torvevex.devcomm.view.activity.TimeTrackerActivity
import com.torvevex.devcomm.view.activity.WordOfTheDayActivity
import com.torvevex.devcomm.view.adapter.CalendarEventsAdapter
import com.torvevex.devcomm.view.adapter.TimeCardAdapter
import com.torvevex.devcomm.view.adapter.WordChipAdapter
import java.util.Calendar
import java.util.Collections
import kotlinx.android.synthetic.main.fragment_dashboard.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DashboardFragment : CoreFragment(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Admin flag read from ProfileHelper in initUI. When true, the attendance card shows the
     * present count and opens the report on tap, the separate report link is hidden, and the leave
     * count on the events card is shown. It starts false, so it must be set before
     * updateAttendance first runs.
     */
    private var mIAmSanjayVyas = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * initUI reads rootView throughout, so this hook depends on the layout from getLayoutRes
     * already being inflated.
     */
    override fun onCreateView() {
        (activity as? CoreActivity)?.setToolbarTitle(R.string.nav_item_dashboard)
        initUI()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mFirebaseAnalyticsManager.logEvent("view_dashboard")
    }

    private fun initUI() {
        // Read first because the visibility and attendance steps below depend on it.
        mIAmSanjayVyas = ProfileHelper.amISanjyVyas(mActivity)
        val myContact = ProfileHelper.getMyContact(mActivity)
        // name is null when no contact is stored, and it is passed to the greeting as is.
        val name = myContact?.firstName
        rootView.tvBriefing.text = getString(R.string.dashboard_briefing, name)
        rootView.tvDashboardDate.text = CalendarUtils.format("EEEE, MMMM d, yyyy")
        rootView.containerTodayEvents.setOnClickListener(this)
        rootView.rvContainerEvents.setOnClickListener(this)
        rootView.containerTimeTracker.setOnClickListener(this)
        rootView.containerWords.setOnClickListener(this)
        rootView.attendanceReport.setOnClickListener(this)
        rootView.containerTimeOff.setOnClickListener(this)
        rootView.containerTimeOffRequest.setOnClickListener(this)
        val account = SettingPref.getGoogleSheetAccount(mActivity)
        // Both conditions must hold: a sheet account is stored and the profile is from the Baroda
        // office.
        rootView.containerAttendance.setVisibility(
            account != null && ProfileHelper.fromBarodaOffice(mActivity)
        )
        rootView.containerAttendance.setOnClickListener(this)
        rootView.swipeDashboard.setOnRefreshListener(this)
        checkBirthday()
        // false paints the attendance card from stored values without starting any sync.
        updateAttendance(false)
        // Hidden for admins because tapping the attendance container already opens the report for
        // them.
        rootView.attendanceReportImg.setVisibility(!mIAmSanjayVyas)
        rootView.attendanceReport.setVisibility(!mIAmSanjayVyas)
        rootView.fabCloseWishes.setOnClickListener {
            rootView.containerBirthday.visibility = View.GONE
        }
        rootView.containerTimeOffRequest.setVisibility(
            ProfileHelper.hasTimeOffRequestAccess(mActivity)
        )
        setCovid19Card()
    }

    /**
     * On the birthday, the wishes card is shown and its animation plays. On other days repeatCount
     * is set to 0 so the animation cannot loop, and the card is hidden. The close button set in
     * initUI only hides the card for this view.
     */
    private fun checkBirthday() {
        if (ProfileHelper.isMyBirthdayToday(mActivity)) {
            mFirebaseAnalyticsManager.logEventWithUserInfo(
                "view_birthday_wishes"
            )
            rootView.containerBirthday.visibility = View.VISIBLE
            rootView.lottieBirthday.playAnimation()
        } else {
            rootView.lottieBirthday.repeatCount = 0
            rootView.containerBirthday.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        loadCalendarEvents()
        // A full-sync request is consumed once. The flag is cleared before onRefresh so later
        // resumes take the plain path. The return skips the per-card loads: onRefresh refetches
        // words, leave data and attendance itself, and the sync it starts posts the events that
        // repaint the time log.
        if ((mActivity as MainActivity).mShouldSyncAllData) {
            (mActivity as MainActivity).mShouldSyncAllData = false
            onRefresh()
            return
        }
        fetchTimeLog()
        fetchWordOfTheDay()
        updateAttendance(false)
        fetchDashboardData()
    }

    /**
     * Requests today's dashboard data, with the date in server format. ResponseManager is told to
     * show no progress and not to handle errors itself, so on failure this code falls back to the
     * leave text the last success stored.
     */
    private fun fetchDashboardData() {
        val dashboardData = RetrofitClient.getTimeOffService().getDashboardData(
            CalendarUtils.getServerFormat(
                Calendar.getInstance()
            )
        )
        val manager = ResponseManager(mActivity)
        manager.showProgress = false
        manager.handleError = false
        manager.handleCall(dashboardData)
            .addOnSuccessListener { result ->
                val data = result.dashboardData
                ProfileHelper.setLeaveInfo(mActivity, data.leaveInfo)
                rootView.pbTimeOff.setVisibility(false)
                rootView.tvTimeOffNumber.setVisibility(true)
                // Baroda profiles count used plus pending against the total, and others count only
                // used leaves. For example, 3 used, 1 pending and 12 total give "4/12" for Baroda
                // and "3/12" otherwise.
                val usedLeave = if (ProfileHelper.fromBarodaOffice(mActivity))
                    "${data.leaveInfo.totalUsed + data.leaveInfo.totalPending}/${data.leaveInfo.totalLeaves}"
                else
                    "${data.leaveInfo.usedLeaves}/${data.leaveInfo.totalLeaves}"
                rootView.tvTimeOffNumber.text = usedLeave
                rootView.tvTimeOffReqNumber.text = data.timeOff
                ProfileHelper.setLeaveInfo(mActivity, data.leaveInfo)
                // Cached so the failure listener can show the last known figure.
                ProfileHelper.setRecentTimeOffInfo(mActivity, usedLeave)
            }
            .addOnFailureListener {
                rootView.tvTimeOffNumber.setVisibility(true)
                rootView.tvTimeOffNumber.text = ProfileHelper.getRecentTimeOffInfo(mActivity)
                rootView.pbTimeOff.setVisibility(false)
            }
    }

    /**
     * Non-Baroda profiles get a hidden card and no Firestore call. Otherwise the last 4 words are
     * requested. The success listener only touches views while isAdded, because the result can
     * arrive after the fragment is detached. The failure listener sets an empty adapter so the
     * empty view with the no-word message appears.
     */
    private fun fetchWordOfTheDay() {
        if (!ProfileHelper.fromBarodaOffice(mActivity)) {
            rootView.containerWords.setVisibility(false)
            return
        }
        rootView.containerWords.setVisibility(true)
        rootView.rvWordChips.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        // This empty view gets the no-word message and no animation.
        rootView.rvWordChips.setEmptyView(requireView().findViewById(R.id.viewEmpty))
        rootView.lottieEmptyView.setVisibility(false)
        rootView.tvEmptyView.text = getString(R.string.message_no_word_added)
        FirestoreFactory.getWordOfTheDayController(mActivity).getLastWords(4)
            .addOnSuccessListener { result ->
                if (isAdded) {
                    rootView.rvWordChips.adapter = WordChipAdapter(mActivity, result)
                    rootView.nicImages.reset()
                }
            }.addOnFailureListener {
                rootView.rvWordChips.adapter = WordChipAdapter(mActivity, Collections.emptyList())
                rootView.nicImages.reset()
            }
    }

    /**
     * Called for calendar sync events, and reloads the same way onResume does.
     */
    private fun setCalendarView() {
        loadCalendarEvents()
    }

    /**
     * Builds a new adapter on every call, so repeated resumes and sync events replace the list
     * rather than add to it. Today's events are read synchronously from the local repository.
     */
    private fun loadCalendarEvents() {
        rootView.rvContainerEvents.layoutManager = LinearLayoutManager(context)
        rootView.rvContainerEvents.setProgressView(rootView.progressViewEvents)
        rootView.rvContainerEvents.setEmptyView(rootView.emptyViewEvents)
        rootView.emptyViewEvents.findViewById<AppCompatTextView>(R.id.tvEmptyView).text =
            getString(R.string.no_calendar_events)

        val adapter = CalendarEventsAdapter(requireContext())
        rootView.rvContainerEvents.adapter = adapter

        val list = RepositoryFactory.getDevTracerEventRepository(requireActivity()).getTodaysEvents()
        adapter.refresh(list)

        // Shown only for admins. It counts events whose event string equals the lowercased Leaves
        // name: since Leaves.name is "Leaves", events tagged "leaves" are counted, and three such
        // events display "3".
        rootView.tvLeaveCount.setVisibility(ProfileHelper.amISanjyVyas(mActivity))
        rootView.tvLeaveCount.text = list.filter {
            it.event == CalendarEventFilters.Leaves.name.lowercase()
        }.size.toString()
    }

    /**
     * Both the events container and the events list open CalendarFragment. For admins the
     * attendance tile opens the report; for others it shows the marking menu.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.containerTodayEvents, R.id.rvContainerEvents -> {
                (activity as MainActivity).navigateTo(CalendarFragment(), true)
            }
            R.id.containerTimeTracker -> {
                mActivityFactory.startActivity(TimeTrackerActivity::class.java)
            }
            R.id.containerWords -> {
                mActivityFactory.startActivity(WordOfTheDayActivity::class.java)
            }
            R.id.attendanceReport -> {
                mActivityFactory.startActivity(AttendanceReportActivity::class.java)
            }
            R.id.containerTimeOff -> {
                mActivityFactory.startActivity(TimeOffActivity::class.java)
            }
            R.id.containerTimeOffRequest -> {
                mActivityFactory.startActivity(TimeOffRequestActivity::class.java)
            }
            R.id.containerAttendance -> {
                if (mIAmSanjayVyas) {
                    mActivityFactory.startActivity(AttendanceReportActivity::class.java)
                } else {
                    onPopupMenuClick()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, so sync events are handled only
        // while the fragment is started. The EOM menu is shown for the same span.
        EventBus.getDefault().register(this)
        (mActivity as MainActivity).setEOMMenu(true)
    }

    override fun onStop() {
        super.onStop()
        // A sync that ends while stopped is not heard, so the refresh spinner is cleared here.
        rootView.swipeDashboard.isRefreshing = false
        EventBus.getDefault().unregister(this)
        (mActivity as MainActivity).setEOMMenu(false)
    }

    /**
     * Delivered on the main thread. Any sync event clears the spinner, including actions not
     * listed here, and each listed action repaints only its own card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: AppSyncEvent) {
        rootView.swipeDashboard.isRefreshing = false
        when (event.action) {
            BaseJobIntentService.EVENT_TIME_CARD_SYNC -> {
                fetchTimeLog()
            }
            BaseJobIntentService.EVENT_ATTENDANCE_SYNC -> {
                updateAttendance(false)
            }
            BaseJobIntentService.EVENT_CONTACT_SYNC -> {
                fetchWordOfTheDay()
            }
            BaseJobIntentService.EVENT_CALENDAR_SYNC -> {
                setCalendarView()
            }
        }
    }

    /**
     * The event's content is not used; the zone and district are re-read from ProfileHelper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(zone: Zones) {
        setCovid19Card()
    }

    /**
     * Runs on a swipe or from onResume. The hours spinner is cleared by fetchTimeLog when a time
     * card sync event arrives. The time-off spinner is cleared by either listener in
     * fetchDashboardData. Passing true lets updateAttendance start its sync services.
     */
    override fun onRefresh() {
        rootView.swipeDashboard.isRefreshing = true
        rootView.tvTodayHours.visibility = View.INVISIBLE
        rootView.pbHours.visibility = View.VISIBLE
        rootView.pbTimeOff.visibility = View.VISIBLE
        fetchWordOfTheDay()
        fetchDashboardData()
        updateAttendance(true)
        SyncAppDataService.startService(requireActivity())
    }

    override fun getLayoutRes() = R.layout.fragment_dashboard

    /**
     * Sums today's hours from the local time card repository using a yyyyMMdd key. It then swaps
     * the spinner for the number and colors it with the color TimeCardAdapter picks for that many
     * hours.
     */
    private fun fetchTimeLog() {
        val yyyymmdd = CalendarUtils.format(CalendarUtils.yyyyMMddFormat)
        val totalHours =
            RepositoryFactory.getTimeCardRepository(requireActivity()).getTotalHours(yyyymmdd)

        rootView.pbHours.visibility = View.INVISIBLE
        rootView.tvTodayHours.visibility = View.VISIBLE

        rootView.tvTodayHours.text = totalHours.toString()
        rootView.tvTodayHours.setTextColor(
            mActivity.getColorRes(
                TimeCardAdapter.getTimeCardColorBasedOnHours(
                    totalHours
                )
            )
        )
    }

    /**
     * Only onRefresh passes true. For admin users the widget progress is always raised on a fetch
     * and the sheet read; for other users only when AttendanceHelper says a sync is due. The
     * services clear the progress when they end.
     */
    private fun updateAttendance(fetchData: Boolean) {
        if (mIAmSanjayVyas) {
            if (fetchData) {
                AttendanceService.updateWidgetProgressStatus(mActivity, true)
                AttendanceAdminService.startService(mActivity, true, false)
            }
            updateAttendanceForAdmin()
        } else {
            if (AttendanceHelper.shouldSyncAttendance(mActivity) && fetchData) {
                AttendanceService.updateWidgetProgressStatus(mActivity, true)
                AttendanceService.startSyncService(mActivity)
            }
            updateAttendanceForEmployee()
        }
    }

    /**
     * Needs a connected sheet account, and shows a toast otherwise. Picks made while an update is
     * in progress are ignored, so a second choice cannot start a parallel update. It raises the
     * widget progress, starts the update service, then repaints from stored state without starting
     * a sync.
     */
    private fun markAttendance(attendance: Attendance) {
        if (TextUtils.isEmpty(SettingPref.getGoogleSheetAccount(mActivity))) {
            mActivity.showToast(R.string.error_google_sheet_not_connected)
            return
        }
        if (AttendanceHelper.isAttendanceInProgress(mActivity)) {
            return
        }
        AttendanceService.updateWidgetProgressStatus(mActivity, true)
        AttendanceService.startUpdateService(mActivity, attendance, true)
        updateAttendance(false)
    }

    /**
     * While an update is in progress, both mark views are hidden and only the spinner shows.
     * Otherwise the text mark appears only when both an account and a stored mark exist; in any
     * other case the icon is tinted instead, grey when no mark is stored. For example, with a
     * stored mark but no account, the icon takes the color Attendance.getAttendance gives for that
     * mark.
     */
    private fun updateAttendanceForEmployee() {
        val attendanceInProgress = AttendanceHelper.isAttendanceInProgress(mActivity)
        rootView.pbAttendance.setVisibility(attendanceInProgress)
        if (!attendanceInProgress) {
            val attendance = AttendanceHelper.getAttendance(mActivity)
            val attendanceEmail = SettingPref.getGoogleSheetAccount(mActivity)
            val attendanceColor = if (attendance.isNullOrEmpty()) R.color.grey_500
            else Attendance.getAttendance(attendance).color
            if (!TextUtils.isEmpty(attendanceEmail) && !TextUtils.isEmpty(attendance)) {
                rootView.imgAttendance.visibility = View.INVISIBLE
                rootView.txtAttendance.visibility = View.VISIBLE
                rootView.txtAttendance.text = attendance
                rootView.txtAttendance.setTextColor(mActivity.getColorRes(attendanceColor))
            } else {
                rootView.imgAttendance.visibility = View.VISIBLE
                rootView.txtAttendance.visibility = View.INVISIBLE
                rootView.imgAttendance.setColorFilter(
                    mActivity.getColorRes(attendanceColor),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        } else {
            rootView.txtAttendance.visibility = View.INVISIBLE
            rootView.imgAttendance.visibility = View.INVISIBLE
        }
    }

    /**
     * The icon is always hidden for admins. Once no update is in progress, the stored present
     * count is shown in green.
     */
    private fun updateAttendanceForAdmin() {
        val attendanceInProgress = AttendanceHelper.isAttendanceInProgress(mActivity)
        rootView.pbAttendance.setVisibility(attendanceInProgress)
        rootView.imgAttendance.visibility = View.INVISIBLE
        if (!attendanceInProgress) {
            rootView.txtAttendance.visibility = View.VISIBLE
            rootView.txtAttendance.text =
                AttendanceHelper.getAttendancePresentCount(mActivity).toString()
            rootView.txtAttendance.setTextColor(mActivity.getColorRes(R.color.green_500))
        } else {
            rootView.txtAttendance.visibility = View.INVISIBLE
        }
    }

    /**
     * Does nothing while an attendance update is in progress. The menu is shown through
     * MenuPopupHelper, anchored on the attendance text, so item icons can be forced visible. Each
     * of the four items marks one Attendance value, and returning true consumes any click.
     */
    fun onPopupMenuClick() {
        if (AttendanceHelper.isAttendanceInProgress(mActivity)) {
            return
        }
        val popupMenu = PopupMenu(mActivity, rootView.txtAttendance)
        popupMenu.menuInflater.inflate(R.menu.menu_attendance_option, popupMenu.menu)
        val menuHelper = MenuPopupHelper(mActivity, popupMenu.menu as MenuBuilder, rootView.txtAttendance)
        menuHelper.setForceShowIcon(true)
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_attendance_present -> markAttendance(Attendance.P)
                R.id.action_attendance_absent -> markAttendance(Attendance.A)
                R.id.action_attendance_half_day -> markAttendance(Attendance.H)
                R.id.action_attendance_wh -> markAttendance(Attendance.WH)
            }
            true
        }
        menuHelper.show()
    }

    /**
     * The card is hidden and nothing else runs when either the district or the zone is null or
     * blank.
     */
    private fun setCovid19Card() {
        val zone = ProfileHelper.getDistrictZone(mActivity)
        val district = ProfileHelper.getDistrict(mActivity)
        val covid19ZoneShow = !(district.isNullOrBlank() || zone.isNullOrBlank())
        rootView.covidCard.setVisibility(covid19ZoneShow)
        if (!covid19ZoneShow) {
            return
        }
        // The zone is matched case-insensitively, and unknown zones fall back to green. For
        // example, "Orange" gives the orange background, while the title keeps the stored text:
        // "You're in Orange Zone!".
        val color = when (zone?.lowercase()) {
            "red" -> R.color.red_500
            "orange" -> R.color.orange_500
            "green" -> R.color.green_500
            else -> R.color.green_500
        }
        rootView.covidCard.setCardBackgroundColor(mActivity.getColorRes(color))
        rootView.covidCardTitle.text = "You're in " + zone + " Zone!"
        // One tip is picked at random on every call by shuffling the list, so a repaint can change
        // the tip.
        rootView.covidCardSubTitle.text = "Your location (" + district + ") is in " + zone+
                " zone. " + AppConstants.COVID_19_TIPS.shuffled().first()
    }
}
