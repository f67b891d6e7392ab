/*
 * Runs a time-card search filter inside a bottom sheet. The user picks start and end dates through
 * a date picker, optionally a project and, for managers only, a contact; Search converts both
 * dates and asks ProjectController for matching entries. The answer comes back in onResponse,
 * which fills the summary chips, sets filterApplied and hands the cards to the hosting
 * TimeTrackerActivity. filterApplied then sets the sheet's peek height and decides whether edit
 * and delete sync events rerun the search. Clearing resets the form to the user's own contact and
 * has the activity reload today's cards.
 */
package com.torvevex.devcomm.view.fragment

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView

import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.entity.Project
import com.torvevex.devcomm.data.network.NetworkFactory
import com.torvevex.devcomm.data.network.controller.ProjectController
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.network.entity.entity.TimeCardEntity
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.utils.DisplayUtil
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.hideKeyboard
import com.torvevex.devcomm.utils.view.setVisibility
import com.torvevex.devcomm.view.activity.TimeTrackerActivity
import com.torvevex.devcomm.view.adapter.ContactBaseAdapter
import com.torvevex.devcomm.view.adapter.ProjectsBaseAdapter
import com.torvevex.devcomm.view.dialog.DatePickerCallback
import com.torvevex.devcomm.view.dialog.DatePickerFragment
import com.torvevex.networklib.listener.ResponseListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView
import com.rengwuxian.materialedittext.MaterialEditText

import java.util.Calendar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements ResponseListener so the fragment itself receives the controller's search results, and
 * View.OnClickListener so one handler serves both date fields.
 */
class SearchTimeCardFragment : CoreFragment(), ResponseListener<BaseEntity>, View.OnClickListener {

    /**
     * Holds 0 until onCreateView sets it to 56 dp in pixels. It is used as the peek height only
     * while a filter is applied, so the summary strip stays visible when the sheet is collapsed.
     */
    private var MAX_PEEK_HEIGHT = 0
    private var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>? = null
    private var projectController: ProjectController? = null
    var selectedProject: Project? = null
    var selectedContact: Contact? = null

    /**
     * Becomes true only in onResponse, and only when the host is TimeTrackerActivity. clearFilter
     * and clearForm reset it. It gates the peek height, reruns on sync events and the sticky-event
     * check in onResume.
     */
    private var filterApplied = false
    /**
     * Both dates are assigned only by a valid Search click; searchTimeCards reads them, so it must
     * not run before that first search.
     */
    private lateinit var startDate: String
    private lateinit var endDate: String

    override fun getLayoutRes() = R.layout.fragment_search_time_card

    /**
     * The subscription lasts only from onStart to onStop, so events posted while stopped are
     * missed here; onResume makes up for that by reading the sticky event.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView() {
        // This must be set before applyPeekHeight can run with filterApplied true.
        MAX_PEEK_HEIGHT = DisplayUtil.dpToPixel(mActivity, 56f)

        rootView.findViewById<MaterialEditText>(R.id.edtStartDate).setOnClickListener(this)
        rootView.findViewById<MaterialEditText>(R.id.edtEndDate).setOnClickListener(this)

        projectController =
                NetworkFactory.getProjectController(mActivity)
         val projectsList =
                RepositoryFactory.getProjectRepository(mActivity).getProjects()
        // Starts with the user's own contact, so a non-manager's search always uses their own id;
        // the field shows that name.
        selectedContact = ProfileHelper.getMyContact(mActivity)


        rootView.findViewById<MaterialAutoCompleteTextView>(R.id.actFilterContactName).setText(
                selectedContact?.fullName
        )

        // Only managers may search time cards of other contacts
        if (ProfileHelper.isManager(mActivity)) {
            activateRoleRights()
        } else {
            // For non-managers the contact field is locked and selectedContact keeps the user's
            // own contact.
            rootView.findViewById<MaterialAutoCompleteTextView>(R.id.actFilterContactName).isEnabled =
                false
        }

        // Without this listener, getTimeTrackerEntry results would never reach onResponse.
        projectController!!.setResponseListener(this)
        // Suggestions start after the first typed character.
        rootView.findViewById<MaterialAutoCompleteTextView>(R.id.actFilterProjectName).threshold =
            1

        // orEmpty turns a null repository result into an empty adapter instead of a crash.
        val projectsBaseAdapter = ProjectsBaseAdapter(mActivity, projectsList.orEmpty())
        rootView.findViewById<MaterialAutoCompleteTextView>(R.id.actFilterProjectName).setAdapter(
            projectsBaseAdapter
        )

        rootView.findViewById<MaterialAutoCompleteTextView>(R.id.actFilterProjectName)
            .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // selectedProject changes only here and in clearForm; the field text is
                    // replaced with the chosen project's name.
                    selectedProject = parent.getItemAtPosition(position) as Project
                    rootView.findViewById<MaterialAutoCompleteTextView>(
                        R.id.actFilterProjectName
                    ).setText(selectedProject!!.name)
                }
            })



        rootView.findViewById<MaterialButton>(R.id.btnSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both date fields must hold text before any request is made.
                if (requireView().findViewById<MaterialEditText>(R.id.edtStartDate).text.toString().isNotEmpty() &&
                        requireView().findViewById<MaterialEditText>(R.id.edtEndDate).text.toString().isNotEmpty()
                ) {

                    // The field text is in CalendarUtils.mddyyyyFormat and is converted to
                    // yyyyMMddFormat for the request.
                    startDate = CalendarUtils.format(
                            CalendarUtils.mddyyyyFormat,
                            requireView().findViewById<MaterialEditText>(R.id.edtStartDate).text.toString(),
                            CalendarUtils.yyyyMMddFormat
                    )

                    endDate = CalendarUtils.format(
                            CalendarUtils.mddyyyyFormat,
                            requireView().findViewById<MaterialEditText>(R.id.edtEndDate).text.toString(),
                            CalendarUtils.yyyyMMddFormat
                    )

                    searchTimeCards()
                } else {
                    // Each empty field gets its own error, so both can be flagged at once.
                    if (requireView().findViewById<MaterialEditText>(R.id.edtStartDate).text.isNullOrEmpty()) {
                        requireView().findViewById<MaterialEditText>(R.id.edtStartDate).error =
                            getString(R.string.error_empty_start_date)
                    }
                    if (requireView().findViewById<MaterialEditText>(R.id.edtEndDate).text.isNullOrEmpty()) {
                        requireView().findViewById<MaterialEditText>(R.id.edtEndDate).error =
                            getString(R.string.error_empty_end_date)
                    }
                }
            }
        })

        rootView.findViewById<AppCompatImageView>(R.id.imgClearFilter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clearFilter()
            }
        })

        rootView.findViewById<MaterialButton>(R.id.btnClearFilter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clearFilter()
            }
        })
    }

    /**
     * Enables the contact field for managers and fills it with every stored contact, so a search
     * can target another person's id.
     */
    private fun activateRoleRights() {
        rootView.findViewById<MaterialAutoCompleteTextView>(R.id.actFilterContactName).threshold = 1
        rootView.findViewById<MaterialAutoCompleteTextView>(R.id.actFilterContactName).isEnabled = true

        val contactList = RepositoryFactory.getContactRepository(mActivity).getContacts()
        val contactBaseAdapter = ContactBaseAdapter(mActivity, contactList.orEmpty().toMutableList())
        rootView.findViewById<MaterialAutoCompleteTextView>(R.id.actFilterContactName).setAdapter(
                contactBaseAdapter
        )
        rootView.findViewById<MaterialAutoCompleteTextView>(R.id.actFilterContactName)
            .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Picking a suggestion replaces selectedContact, which searchTimeCards then
                    // uses as the user id.
                    selectedContact = parent!!.getItemAtPosition(position) as Contact?
                    rootView.findViewById<MaterialAutoCompleteTextView>(
                        R.id.actFilterContactName
                    ).setText(
                        selectedContact?.fullName
                    )
                }
            })
    }

    /**
     * Logs an analytics event with the user id and both dates (the project is not logged), then
     * sends the request. It needs selectedContact to be non-null and startDate and endDate to be
     * set.
     */
    private fun searchTimeCards() {
        val bundle = Bundle()

        bundle.putLong("user_id", selectedContact!!.id)
        bundle.putString("start_date", startDate)
        bundle.putString("end_date", endDate)

        mFirebaseAnalyticsManager.logEvent("time_entry_filter", bundle)

        projectController!!.getTimeTrackerEntry(
            selectedContact!!.id,
            startDate,
            endDate,
            getProjectId()
        )
    }

    /**
     * Returns 0 when no project is picked; with a project it returns that project's id, for
     * example 42 for a project whose id is 42.
     */
    fun getProjectId(): Long {
        var projectId: Long = 0
        if (selectedProject != null) {
            projectId = selectedProject!!.id
        }
        return projectId
    }

    /**
     * Order matters: clearForm and the flag reset come before applyPeekHeight, so the sheet
     * collapses to MIN_PEEK_HEIGHT rather than MAX_PEEK_HEIGHT.
     */
    private fun clearFilter() {
        clearForm()
        filterApplied = false
        // The activity leaves filtered mode, updates its add button and reloads today's cards in
        // place of the filtered list.
        if (activity is TimeTrackerActivity) {
            (activity as TimeTrackerActivity?)!!.setFilterApplied(false)
            (activity as TimeTrackerActivity?)!!.toggleFabAddTimeCard(false)
            (activity as TimeTrackerActivity?)!!.loadTodayCards()
        }

        rootView.findViewById<MaterialButton>(R.id.btnClearFilter).setVisibility(View.GONE)


        // With filterApplied now false, this hides the keyboard, sets the peek height to 0 and
        // collapses the sheet.
        applyPeekHeight(true)
        rootView.findViewById<RelativeLayout>(R.id.rlSearchFilter).alpha = 1f
        rootView.findViewById<RelativeLayout>(R.id.rlSearchFilter).setVisibility(false)
        rootView.findViewById<RelativeLayout>(R.id.rlSearchHeader).alpha = 0f
    }

    /**
     * Also hides the summary strip, so clearForm alone leaves no stale chips on screen.
     */
    private fun clearForm() {
        rootView.findViewById<RelativeLayout>(R.id.rlSearchFilter).visibility = View.GONE
        filterApplied = false
        selectedContact = ProfileHelper.getMyContact(mActivity)
        selectedProject = null


        rootView.findViewById<MaterialAutoCompleteTextView>(R.id.actFilterContactName).setText(
                selectedContact?.fullName
        )
        // Passing null empties the date fields, so the next Search fails the non-empty check until
        // new dates are picked.
        rootView.findViewById<MaterialEditText>(R.id.edtStartDate).setText(null)
        rootView.findViewById<MaterialEditText>(R.id.edtEndDate).setText(null)
        rootView.findViewById<MaterialAutoCompleteTextView>(R.id.actFilterProjectName).setText(null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The behavior exists only from here on; calls to applyPeekHeight before this point change
        // nothing on the sheet because of the safe calls.
        bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.filter_time_sheet))

        rootView.findViewById<AppCompatImageView>(R.id.imgDownArrowFilterBottomSheet).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                applyPeekHeight(true)
            }
        })

        bottomSheetBehavior?.addBottomSheetCallback(iCallBack)
    }


    /**
     * Keeps the summary strip and the sheet's header in step with the sheet's position.
     */
    val iCallBack: BottomSheetBehavior.BottomSheetCallback =
        object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // A hidden sheet is brought back to collapsed, so the user can always drag it up
                // again.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    applyPeekHeight(true)
                }
            }

            // Cross-fades the filter summary and the search header while dragging
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The peek height is applied again on every slide so it follows the current
                // filterApplied value.
                applyPeekHeight()
                rootView.findViewById<RelativeLayout>(R.id.rlSearchFilter).alpha = 1 - slideOffset
                // Example: at slideOffset 0.5 the strip has alpha 0.5 and stays visible; at 0.85
                // its alpha is 0.15, below 0.2, so it is hidden.
                rootView.findViewById<RelativeLayout>(R.id.rlSearchFilter).setVisibility(
                    1 - slideOffset > 0.2
                )
                rootView.findViewById<RelativeLayout>(R.id.rlSearchHeader).alpha = slideOffset
            }
        }

    companion object {
        /**
         * A peek height of 0 hides the collapsed sheet completely while no filter is applied.
         */
        private const val MIN_PEEK_HEIGHT = 0
    }

    /**
     * With collapsed false it only updates the peek height; with true it also forces the sheet to
     * STATE_COLLAPSED.
     */
    fun applyPeekHeight(collapsed: Boolean = false) {

        if (filterApplied) {
            bottomSheetBehavior?.peekHeight = MAX_PEEK_HEIGHT
        } else {
            // The keyboard is hidden only on the unfiltered path, where the sheet shrinks to
            // nothing.
            mActivity.hideKeyboard()
            bottomSheetBehavior?.peekHeight = MIN_PEEK_HEIGHT
        }
        // The layout is requested again so the new peek height takes effect.
        requireView().findViewById<FrameLayout>(R.id.dragFiler).requestLayout()

        if (collapsed) {
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    /**
     * Each picker result is written back in CalendarUtils.mddyyyyFormat, the same format the
     * Search handler parses.
     */
    private val startDatePickerCallback: DatePickerCallback = object : DatePickerCallback {
        override fun onDateSelected(calendar: Calendar) {
            rootView.findViewById<MaterialEditText>(R.id.edtStartDate).setText(getFormattedDate(
                    calendar
            ))
        }
    }

    private val endDatePickerCallback: DatePickerCallback = object : DatePickerCallback {
        override fun onDateSelected(calendar: Calendar) {
            rootView.findViewById<MaterialEditText>(R.id.edtEndDate).setText(getFormattedDate(
                    calendar
            ))
        }
    }

    override fun onClick(v: View?) {
        // A new picker is made on every click, and future dates cannot be chosen.
        val datePickerFragment = DatePickerFragment().disableFutureDates()

        when (v!!.getId()) {
            R.id.edtStartDate -> {
                // The picker opens on the date already in the field, if any.
                datePickerFragment.setDefault(
                    requireView().findViewById<MaterialEditText>(R.id.edtStartDate).text.toString()
                        .trim(),
                    CalendarUtils.mddyyyyFormat
                )
                datePickerFragment.setDatePickerCallback(startDatePickerCallback)
            }

            R.id.edtEndDate -> {
                datePickerFragment.setDefault(
                    requireView().findViewById<MaterialEditText>(R.id.edtEndDate).text.toString()
                        .trim(),
                    CalendarUtils.mddyyyyFormat
                )
                datePickerFragment.setDatePickerCallback(endDatePickerCallback)
            }
        }
        datePickerFragment.show(requireActivity())
    }

    /**
     * Formats a calendar's time as CalendarUtils.mddyyyyFormat text for the date fields.
     */
    private fun getFormattedDate(calendar: Calendar): String =
         CalendarUtils.format(
            calendar.time,
            CalendarUtils.mddyyyyFormat
        )

    /**
     * The response is cast to TimeCardEntity. The chips copy the current field text, not the
     * converted dates sent in the request.
     */
    override fun onResponse(response: BaseEntity?) {
        val responseResponse: TimeCardEntity? = response as TimeCardEntity?
        rootView.findViewById<RelativeLayout>(R.id.rlSearchFilter).visibility = View.VISIBLE
        rootView.findViewById<MaterialButton>(R.id.btnClearFilter).visibility = View.VISIBLE
        rootView.findViewById<Chip>(R.id.chipStartDate).text =
                requireView().findViewById<MaterialEditText>(R.id.edtStartDate).text.toString()
        rootView.findViewById<Chip>(R.id.chipEndDate).text =
                requireView().findViewById<MaterialEditText>(R.id.edtEndDate).text.toString()
        rootView.findViewById<Chip>(R.id.chipContactName)
            .setText(requireView().findViewById<MaterialAutoCompleteTextView>(R.id.actFilterContactName).text.toString())
        // The project chip is shown only when a project was picked from the suggestions.
        if (selectedProject != null) {
            rootView.findViewById<Chip>(R.id.chipProjectName)
                .setVisibility(View.VISIBLE)
            rootView.findViewById<Chip>(R.id.chipProjectName).text =
                    rootView.findViewById<MaterialAutoCompleteTextView>(R.id.actFilterProjectName).text.toString()

        } else {
            rootView.findViewById<Chip>(R.id.chipProjectName).setVisibility(View.GONE)
        }

        rootView.findViewById<RelativeLayout>(R.id.rlSearchFilter).alpha = 1f
        rootView.findViewById<RelativeLayout>(R.id.rlSearchHeader).alpha = 0f

        // Only a TimeTrackerActivity host sets the filter as applied. refreshTimeCards needs
        // timeCardModel and timeCards present; a null list throws there.
        if (activity is TimeTrackerActivity) {
            filterApplied = true
            (activity as TimeTrackerActivity?)!!.toggleFabAddTimeCard(true)
            (activity as TimeTrackerActivity?)!!.setFilterApplied(true)
            (activity as TimeTrackerActivity?)!!.refreshTimeCards(responseResponse?.timeCardModel?.timeCards!!.toMutableList())
            (activity as TimeTrackerActivity?)!!.checkDates(
                requireView().findViewById<MaterialEditText>(R.id.edtStartDate).text.toString(),
                requireView().findViewById<MaterialEditText>(R.id.edtEndDate).text.toString()
            )

        }
        // Because filterApplied may now be true, this collapses the sheet to MAX_PEEK_HEIGHT and
        // leaves the summary strip visible.
        applyPeekHeight(true)
    }


    /**
     * While a filter is applied, an edit or delete reruns the last search with the stored startDate, endDate, contact and
     * project, so the filtered list reflects the change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(appSyncEvent: AppSyncEvent) {
        // Only edit and delete actions matter here; any other action is ignored.
        when (appSyncEvent.action) {
            BaseJobIntentService.EVENT_EDIT_TIME_CARD,
            BaseJobIntentService.EVENT_DELETE_TIME_CARD -> {
                if (filterApplied) {
                    searchTimeCards()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The sticky event is read by hand, because the subscriber is not marked sticky and so
        // gets no delivery when it registers.
        if (filterApplied) {
            val stickyEvent: AppSyncEvent? = EventBus.getDefault()
                .getStickyEvent(AppSyncEvent::class.java)
            if (stickyEvent != null) {
                // Process the sticky event
                onEvent(stickyEvent)

                // Removing the event stops it from rerunning the search on the next resume.
                EventBus.getDefault().removeStickyEvent(stickyEvent)
            }
        }
    }
}
