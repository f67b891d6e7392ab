/*
 * Shows a month calendar with the selected day's events listed under it, and lets the user filter
 * which kinds of events are shown. Date picks from either calendar widget go through setTitle and
 * loadEvents, which store the chosen day in mSelectedDate and query the repository with the active
 * filters. getAllEvents marks every day that has a matching event on the MaterialCalendar. The
 * filters list is shared state: menu toggles change it, then the stored date is reloaded. Choosing
 * the Google filter without a stored account starts GoogleCalendarManager, whose read callback
 * refreshes the menu and both views.
 */
package com.torvevex.devcomm.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.CalendarView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.torvevex.calendar.MaterialCalendar
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.repo.DevTrackerEventRepo
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.tools.CalendarReadListener
import com.torvevex.devcomm.tools.ConnectionListener
import com.torvevex.devcomm.tools.GoogleCalendarManager
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.showToast
import com.torvevex.devcomm.view.activity.CoreActivity
import com.torvevex.devcomm.view.adapter.CalendarEventsAdapter
import com.torvevex.devcomm.widget.recyclerview.MaterialRecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.orhanobut.logger.Logger
import io.github.inflationx.calligraphy3.TypefaceUtils
import org.threeten.bp.LocalDate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class CalendarFragment : CoreFragment(), CalendarView.OnDateChangeListener {

    /**
     * Assigned in onCreateView, so no method that queries events may run before the view is
     * created.
     */
    lateinit var eventRepository: DevTrackerEventRepo
    /**
     * Epoch millis of the last day passed to loadEvents; stays null until the first load, and
     * filter changes only reload when it is set.
     */
    private var mSelectedDate: Long? = null
    private var calendarEventsAdapter: CalendarEventsAdapter? = null
    private var coreActivity: CoreActivity? = null
    /**
     * Active filters; their lowercased names are what every repository query receives.
     */
    private val filters = arrayListOf<CalendarEventFilters>()
    private var mGoogleCalendarManager: GoogleCalendarManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun getLayoutRes(): Int = R.layout.fragment_calendar

    override fun onCreateView() {

        // Every filter starts out enabled, also when the view is made again. Menu toggles add or
        // remove entries from this list.
        filters.apply {
            clear()
            add(CalendarEventFilters.Anniversary)
            add(CalendarEventFilters.Albums)
            add(CalendarEventFilters.Birthdays)
            add(CalendarEventFilters.Leaves)
            add(CalendarEventFilters.Holidays)
            add(CalendarEventFilters.GoogleEvents)
        }

        // Null when the host is not a CoreActivity, in which case the toolbar title and
        // notification icon calls are skipped.
        coreActivity = activity as? CoreActivity

        val ctx = context!!
        eventRepository = RepositoryFactory.getDevTracerEventRepository(ctx)

        rootView.findViewById<CalendarView>(R.id.calendarView)
            .setOnDateChangeListener(this)

        rootView.findViewById<MaterialRecyclerView>(R.id.rvCalendarEvents)
            .layoutManager = LinearLayoutManager(ctx)

        rootView.findViewById<MaterialRecyclerView>(R.id.rvCalendarEvents)
            .setProgressView(rootView.findViewById<LottieAnimationView>(R.id.progress_rv))
        rootView.findViewById<MaterialRecyclerView>(R.id.rvCalendarEvents)
            .setEmptyView(rootView.findViewById<RelativeLayout>(R.id.viewEmpty))
        rootView.findViewById<AppCompatTextView>(R.id.tvEmptyView)
            .setText(getString(R.string.no_calendar_events))

        rootView.findViewById<MaterialRecyclerView>(R.id.rvCalendarEvents).layoutManager = LinearLayoutManager(ctx)
        calendarEventsAdapter = CalendarEventsAdapter(ctx)

        rootView.findViewById<MaterialRecyclerView>(R.id.rvCalendarEvents).adapter = calendarEventsAdapter

        // Loads today's events and sets the toolbar title before any listener is attached, so the
        // list is filled on first display.
        showToday()
        rootView.findViewById<FloatingActionButton>(R.id.fabToday)
            .setOnClickListener { showToday() }

        mFirebaseAnalyticsManager.logEvent("view_calendar_events")

        rootView.findViewById<MaterialCalendar>(R.id.materialCalendar).apply {
            val face = TypefaceUtils.load(mActivity.assets, getString(R.string.font_medium))
            setCalendarTitleTypeface(face)
        }

        rootView.findViewById<MaterialCalendar>(R.id.materialCalendar)
            .setDateChangeListener(object : MaterialCalendar.DateChangeListener {
                override fun onDateChange(date: LocalDate) {
                    val cal = CalendarUtils.toCalendar(date)
                    val toDay = Calendar.getInstance()
                    // LocalDate.monthValue counts from 1 and Calendar.MONTH from 0, hence the +1;
                    // the today button shows only while another month is on screen.
                    if (date.monthValue != toDay.get(Calendar.MONTH) + 1) {
                        rootView.findViewById<FloatingActionButton>(R.id.fabToday).show()
                    } else {
                        rootView.findViewById<FloatingActionButton>(R.id.fabToday).hide()
                    }
                    date.toEpochDay()
                    setTitle(cal)
                    loadEvents(cal.timeInMillis)
                }
            })

        rootView.findViewById<MaterialCalendar>(R.id.materialCalendar)
            .setMonthChangeListener(object : MaterialCalendar.MonthChangeListener {
                override fun onMonthChange(date: LocalDate) {
                    val toDay = Calendar.getInstance()
                    if (date.monthValue != toDay.get(Calendar.MONTH) + 1) {
                        rootView.findViewById<FloatingActionButton>(R.id.fabToday).show()
                    } else {
                        rootView.findViewById<FloatingActionButton>(R.id.fabToday).hide()
                    }
                }
            })

        // Puts markers for every event matching the starting filters on the calendar.
        getAllEvents()

        // The Google filter connects an account (chooser) and reads its calendars into the calendar tables.
        mGoogleCalendarManager = GoogleCalendarManager(this).apply {
            mConnectionListener = object : ConnectionListener {
                override fun onConnect() {
                    readCalendarAsync()
                }

                override fun onError(message: String) {
                    mActivity.showToast(message)
                }
            }
            mCalendarReadListener = object : CalendarReadListener {
                override fun onCalendarRead(status: Boolean, values: Any?) {
                    // The read finishes asynchronously and may arrive after the fragment is
                    // detached, when the views and activity below must not be touched.
                    if (!isAdded) return
                    // On failure the values argument is shown as a message, but the menu and lists
                    // are still refreshed.
                    if (!status) mActivity.showToast(values.toString())
                    // Rebuilding the menu runs onCreateOptionsMenu again, so the Google item is
                    // checked once the account is stored.
                    mActivity.invalidateOptionsMenu()
                    mSelectedDate?.let { loadEvents(it) }
                    getAllEvents()
                }
            }
        }
    }

    /**
     * The manager is built with this fragment, so results of the screens it starts come back here
     * and must be passed on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mGoogleCalendarManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Uses the current instant rather than midnight, and hides the today button because today's
     * month is on screen.
     */
    private fun showToday() {
        rootView.findViewById<FloatingActionButton>(R.id.fabToday).hide()
        val cal = Calendar.getInstance()
        loadEvents(cal.timeInMillis)
        setTitle(cal)
        rootView.findViewById<MaterialCalendar>(R.id.materialCalendar).setDate(cal)
    }

    private fun setTitle(cal: Calendar) {
        val dateDiff = CalendarUtils.dateDifference(cal)
        // The difference 0, 1 or -1 picks a relative word; any other value falls back to the date
        // pattern in the device locale.
        val title = when (dateDiff) {
            0L -> getString(R.string.title_today)
            1L -> getString(R.string.title_tommorrow)
            -1L -> getString(R.string.title_yesterday)
            else -> {
                val dateFormat = SimpleDateFormat(DATE_FORMAT_MMM_D_YYYY, Locale.getDefault())
                dateFormat.format(cal.time)
            }
        }
        coreActivity?.setToolbarTitle(title)
    }

    override fun onSelectedDayChange(view: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        val cal = Calendar.getInstance()
        // CalendarView also reports months from 0, so they compare directly with Calendar.MONTH.
        if (month != cal.get(Calendar.MONTH)) {
            rootView.findViewById<FloatingActionButton>(R.id.fabToday).show()
        } else {
            rootView.findViewById<FloatingActionButton>(R.id.fabToday).hide()
        }
        // Hours, minutes and seconds are zeroed so the query starts at the beginning of the chosen
        // day.
        cal.set(year, month, dayOfMonth, 0, 0, 0)
        setTitle(cal)
        loadEvents(cal.timeInMillis)
    }

    /**
     * Storing the date first lets later filter toggles and Google reads reload the same day.
     */
    private fun loadEvents(date: Long) {
        mSelectedDate = date

        val events = eventRepository.getEventsByDateAndFilters(date, getFilterString())

        calendarEventsAdapter?.refresh(events)
    }

    /**
     * Each filter becomes its name in lowercase, e.g. Leaves becomes leaves.
     */
    private fun getFilterString() = filters.map { it.name.lowercase() }

    override fun onResume() {
        super.onResume()
        // The notification icon stays hidden while this screen is visible and comes back in
        // onPause.
        coreActivity?.showNotificationIcon(false)
    }

    override fun onPause() {
        super.onPause()
        coreActivity?.showNotificationIcon(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_calendar_filter, menu)

        val googleItem = menu.findItem(R.id.action_filter_google)
        // The Google filter is checked only when a calendar account is stored in the profile;
        // without one, choosing it connects an account.
        googleItem.isChecked = ProfileHelper.getCalenderAccount(mActivity) != null
    }

    /**
     * Returns true for every item, including unknown ones, so no item reaches other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_filter_anniversary -> {
                item.isChecked = !item.isChecked
                refreshCalendarEventFilters(item.isChecked, CalendarEventFilters.Anniversary)
            }
            R.id.action_filter_leaves -> {
                item.isChecked = !item.isChecked
                refreshCalendarEventFilters(item.isChecked, CalendarEventFilters.Leaves)
            }
            R.id.action_filter_birthday -> {
                item.isChecked = !item.isChecked
                refreshCalendarEventFilters(item.isChecked, CalendarEventFilters.Birthdays)
            }
            R.id.action_filter_album -> {
                item.isChecked = !item.isChecked
                refreshCalendarEventFilters(item.isChecked, CalendarEventFilters.Albums)
            }
            R.id.action_filter_google -> {
                // With no stored account the click connects instead of toggling; the item becomes
                // checked after the read, through invalidateOptionsMenu.
                if (ProfileHelper.getCalenderAccount(mActivity) == null) {
                    mGoogleCalendarManager?.connect()
                } else {
                    item.isChecked = !item.isChecked
                    refreshCalendarEventFilters(item.isChecked, CalendarEventFilters.GoogleEvents)
                }
            }
            R.id.action_filter_holidays -> {
                item.isChecked = !item.isChecked
                refreshCalendarEventFilters(item.isChecked, CalendarEventFilters.Holidays)
            }
            else -> {
            }
        }
        return true
    }

    private fun refreshCalendarEventFilters(
        isChecked: Boolean,
        filterItem: CalendarEventFilters
    ) {
        // Checked state and list membership change together, so an add follows a remove of the
        // same filter.
        if (isChecked) {
            filters.add(filterItem)
        } else {
            filters.remove(filterItem)
        }
        // Both the day list and the calendar markers depend on the filters, so both are rebuilt.
        mSelectedDate?.let { date ->
            loadEvents(date)
            getAllEvents()
        }
    }

    /**
     * Every event must have start and end set; the !! calls throw otherwise.
     */
    private fun getAllEvents() {
        val list = eventRepository.getDevTrackerEvents(getFilterString())
        Logger.e("devTrackerEvents: %d", list.size)
        val events = ArrayList<LocalDate>()

        for (event in list) {
            val duration = event.end!! - event.start!!
            // Whole hours of the event, rounded up to days
            val days = Math.ceil(TimeUnit.MILLISECONDS.toHours(duration).toDouble() / 24L).toInt()
            // An event of two or more days marks each day from its start, e.g. 2 days marks start
            // and start plus one; anything shorter marks only the start day.
            if (days > 1) {
                for (i in 0 until days) {
                    val date = CalendarUtils.toLocalDate(event.start!!).plusDays(i.toLong())
                    events.add(date)
                }
            } else {
                events.add(CalendarUtils.toLocalDate(event.start!!))
            }
        }

        rootView.findViewById<MaterialCalendar>(R.id.materialCalendar).setEvents(events)

    }

    companion object {
        /**
         * Abbreviated month, day without padding and four-digit year, used for titles beyond
         * yesterday and tomorrow.
         */
        const val DATE_FORMAT_MMM_D_YYYY = "MMM d, yyyy"
    }
}
