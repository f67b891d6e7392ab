/*
 * Links a Google account to read-only Calendar access, downloads the account's calendar list and
 * events through the Calendar API, and caches both in local repositories. connect checks the
 * network and Play Services, asks GoogleSheetManager whether account access is permitted, and then
 * opens the account chooser. The host must forward onActivityResult so that the chosen name is
 * saved and the ConnectionListener is notified. readCalendarAsync runs the ReadCalendar task and
 * reports through CalendarReadListener, while readCalendar runs the same work on the calling
 * thread and throws on failure. The credential's selected account name is the shared state;
 * setAccountName fills it from the saved profile before any read.
 */
package com.torvevex.devcomm.tools

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.CalendarEvent
import com.torvevex.devcomm.data.database.entity.GoogleCalendar
import com.torvevex.devcomm.data.database.repo.CalendarRepo
import com.torvevex.devcomm.data.network.entity.entity.GoogleAuthErrorEntity
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.listener.ResultListener
import com.torvevex.devcomm.view.dialog.DialogHelper
import com.torvevex.devcomm.view.dialogs.DialogFactory
import com.torvevex.networklib.json.JSONFactory
import com.torvevex.networklib.utils.NetworkUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.client.util.DateTime
import com.google.api.client.util.ExponentialBackOff
import com.google.api.services.calendar.Calendar
import com.google.api.services.calendar.CalendarScopes

class GoogleCalendarManager {

    /**
     * Holds the dialog from the latest showProgress call, and hideProgress hides that one.
     */
    private var mDialogHelper: DialogHelper? = null

    /**
     * Adds the calendar dynamic shortcut after a successful async read, and removes it on
     * disconnect.
     */
    private val mShortcutHelper: ShortcutManager

    internal var mCalendarReadListener: CalendarReadListener? = null

    /**
     * Gets connect success and every connection error; each call through it is null-safe, so an
     * unset listener drops them silently.
     */
    internal var mConnectionListener: ConnectionListener? = null

    /**
     * Carries the selected account for every API call, and ReadCalendar captures it when the task
     * is constructed.
     */
    private var mGoogleAccountCredential: GoogleAccountCredential

    /**
     * When set, the chooser and recovery intents start from the fragment, so their results arrive
     * in the fragment's onActivityResult.
     */
    private var mFragment: Fragment? = null

    /**
     * True only for an Activity context; it gates the progress dialog and the Play Services error
     * dialog, which needs the Activity cast.
     */
    private var mShowProgress: Boolean = false
    val context: Context

    constructor(context: Context) {
        this.context = context
        mShortcutHelper = ShortcutManager(context)
        mGoogleAccountCredential = GoogleAccountCredential.usingOAuth2(context, SCOPES)
        mGoogleAccountCredential.backOff = ExponentialBackOff()
        mShowProgress = context is Activity
    }

    /**
     * The fragment must be attached, or the !! throws; its activity makes mShowProgress true.
     */
    constructor(fragment: Fragment) : this(fragment.activity!!) {
        mFragment = fragment
    }

    private fun chooseAccount() {
        val intent = mGoogleAccountCredential.newChooseAccountIntent()
        startActivityForResult(intent, RequestCode.CHOOSE_ACCOUNT)
    }

    /**
     * Checks run in order: network, then Play Services (which may show a resolution dialog), then
     * permission; the first failure stops the rest.
     */
    internal fun connect() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (mConnectionListener != null) {
                mConnectionListener?.onError(context.getString(R.string.error_network_error))
            }
            return
        }
        if (!isGooglePlayServicesAvailable) {
            if (mConnectionListener != null) {
                mConnectionListener?.onError("Google play service not available.")
            }
            return
        }
        // A false result shows no chooser and calls no listener.
        GoogleSheetManager.isGetAccountPermitted(context, object : ResultListener<Boolean> {
            override fun onResult(result: Boolean) {
                if (result) {
                    this@GoogleCalendarManager.chooseAccount()
                }
            }
        })
    }

    /**
     * The credential's selected name stays set on this instance, so later reads here still use
     * that account, because setAccountName only reloads when it is null.
     */
    internal fun disconnect() {
        // Clears the saved account (calendar and sheet) and the cached calendars and events.
        ProfileHelper.setCalenderAccount(context, null)
        SettingPref.setGoogleSheetAccount(context, null)
        RepositoryFactory.getCalendarRepository(context).clearAll()
        RepositoryFactory.getCalendarEventRepo(context).clearAll()
        mShortcutHelper.removeCalendarShortcut()
    }

    /**
     * Returns at once; the outcome arrives through mCalendarReadListener after onPostExecute.
     */
    internal fun readCalendarAsync() {
        if (setAccountName()) {
            ReadCalendar().execute()
        } else if (mCalendarReadListener != null) {
            mCalendarReadListener?.onCalendarRead(false, "Please reconnect Google account to sync events")
        }
    }

    /**
     * Calls doInBackground directly, so it must run off the main thread. It skips onPreExecute and
     * onPostExecute, so it shows no progress, caches no events, adds no shortcut and calls no
     * listener; the calendar list is still replaced. Any failure surfaces as a RuntimeException
     * from throwError.
     */
    internal fun readCalendar(): List<CalendarEvent>? {
        setAccountName()
        val readCalender = ReadCalendar()
        val events = readCalender.doInBackground()
        if (events == null || readCalender.exception != null) {
            val exception = readCalender.exception

            if (exception != null) {
                // An auth error here clears both saved accounts and all cached data through
                // disconnect before throwing.
                if (exception is UserRecoverableAuthIOException) {
                    disconnect()
                    throwError("Authentication error occurred while reading events.")
                } else if (exception is GoogleJsonResponseException) {
                    val error = JSONFactory.getInstance().fromJson(exception.content, GoogleAuthErrorEntity::class.java)
                    throwError(error.message)
                } else {
                    throwError("Error occurred while reading events.")
                }
            } else {
                throwError("No events found.")
            }
            return null
        } else {
            return events
        }

    }

    /**
     * Always throws, so readCalendar's callers receive the message as a RuntimeException.
     */
    fun throwError(message: String) {
        throw RuntimeException(message)
    }


    /**
     * Returns true when the credential already has a name, or when a non-empty saved name was just
     * loaded into it.
     */
    private fun setAccountName(): Boolean {
        if (mGoogleAccountCredential.selectedAccountName == null) {
            val accountName = ProfileHelper.getCalenderAccount(context)
            if (!TextUtils.isEmpty(accountName)) {
                mGoogleAccountCredential.selectedAccountName = accountName
                return true
            } else {
                return false
            }
        }
        return true
    }

    /**
     * Prefers the fragment, then an Activity context. Otherwise the error goes to
     * mConnectionListener, even when the caller was a calendar read.
     */
    private fun startActivityForResult(intent: Intent, reqCode: Int) {
        if (mFragment != null) {
            mFragment?.startActivityForResult(intent, reqCode)
        } else {
            if (context is Activity) {
                context.startActivityForResult(intent, reqCode)
            } else {
                mConnectionListener?.onError("Activity can not start from background.")
            }
        }
    }

    /**
     * Returns true only when an account was chosen; every other request code returns false, even
     * when handled.
     */
    internal fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == RequestCode.CHOOSE_ACCOUNT) {
            var connected = false
            // A cancelled chooser or a result without a name reports the choose-account error
            // through this branch.
            if (resultCode == Activity.RESULT_OK) {
                val accountName = data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)

                if (accountName != null) {
                    mGoogleAccountCredential.selectedAccountName = accountName
                    connected = true
                    // Saves the name so setAccountName can restore it on a new manager instance.
                    ProfileHelper.setCalenderAccount(context, accountName)
                    // The same account writes the attendance sheet (connect asks its permission through GoogleSheetManager).
                    SettingPref.setGoogleSheetAccount(context, accountName)
                }
            }
            if (connected) {
                mConnectionListener?.onConnect()
            } else {
                mConnectionListener?.onError("Please choose account to integrate Calendar events.")
            }
            return connected
        } else if (requestCode == RequestCode.READ_CALENDAR_RECOVERABLE_ERROR && resultCode == Activity.RESULT_OK) {
            readCalendarAsync()
        } else if ((requestCode == RequestCode.CHOOSE_ACCOUNT || requestCode == RequestCode.READ_CALENDAR_RECOVERABLE_ERROR
                        || requestCode == RequestCode.GOOGLE_PLAY_SERVICES_ERROR) && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled consent screen or Play Services dialog ends here.
            mConnectionListener?.onError("Operation canceled!")
        }

        return false
    }

    /**
     * Builds a new transport and client on each call; each ReadCalendar builds its own.
     */
    private fun getCalendar(credential: GoogleAccountCredential): Calendar {
        val transport = AndroidHttp.newCompatibleTransport()
        val jsonFactory = JacksonFactory.getDefaultInstance()
        return Calendar.Builder(transport, jsonFactory, credential).setApplicationName(context.getString(R.string.app_name)).build()
    }

    private fun showProgress() {
        if (mShowProgress) {
            mDialogHelper = DialogFactory.getProgressDialog(context)
            mDialogHelper?.show()
        }
    }

    private fun hideProgress() {
        if (mShowProgress) {
            mDialogHelper?.hide()
        }
    }

    /**
     * Has a side effect: for a resolvable error with an Activity context it shows Google's
     * resolution dialog, whose result comes back under GOOGLE_PLAY_SERVICES_ERROR. It still
     * returns false, so the caller must call connect again after the fix.
     */
    private val isGooglePlayServicesAvailable: Boolean
        get() {
            val apiAvailability = GoogleApiAvailability.getInstance()
            val connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(context)
            if (connectionStatusCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
                    if (mShowProgress) {
                        apiAvailability.getErrorDialog(context as Activity, connectionStatusCode,
                                RequestCode.GOOGLE_PLAY_SERVICES_ERROR)?.show()
                    }
                }
                return false
            }
            return true
        }


    /**
     * Construction builds the client and fetches the repository on the caller's thread. An
     * AsyncTask runs only once, so each read needs a new instance.
     */
    private inner class ReadCalendar internal constructor() : AsyncTask<Void, Void, List<CalendarEvent>?>() {
        private val calendar: Calendar = getCalendar(mGoogleAccountCredential)
        private val calendarRepository: CalendarRepo
        /**
         * Passes a failure from doInBackground to onPostExecute or readCalendar; null means
         * success.
         */
        var exception: Exception? = null

        init {
            calendarRepository = RepositoryFactory.getCalendarRepository(context)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            showProgress()
        }

        /**
         * Public so that readCalendar can run it synchronously. Any exception, including from one
         * calendar's events, aborts the whole read and returns null.
         */
        public override fun doInBackground(vararg voids: Void): List<CalendarEvent>? {
            try {
                val calendarList = calendar.calendarList().list().execute()
                val googleCalendars = calendarList.items
                // Read before the replacement so the previous selection can be reapplied to the
                // refreshed rows.
                val checkedCalendar = calendarRepository.getCalendarIds(true)
                val calendars = ArrayList<GoogleCalendar>()
                for (googleCalendar in googleCalendars) {
                    calendars.add(GoogleCalendar(0L, googleCalendar.id, googleCalendar.summary, googleCalendar.backgroundColor))
                }
                calendarRepository.replaceAllCalendars(calendars)
                val events: MutableList<CalendarEvent>? = ArrayList()
                if (checkedCalendar.isNotEmpty()) {
                    // Store the checked state of each refreshed calendar and read events of the checked ones only
                    for (calender in calendarRepository.getCalendars()) {
                        if (checkedCalendar.contains(calender.calendarId)) {
                            calender.isChecked = 1
                            val list = getEvents(calendar, calender.calendarId!!)
                            if (list.isNotEmpty()) {
                                events?.addAll(list)
                            }
                        } else {
                            calender.isChecked = 0
                        }
                        calendarRepository.updateCalendar(calender)
                    }
                } else {
                    // With no previous selection, events come from the calendars
                    // getCalendars(true) returns after the replacement, and no checked flags are
                    // rewritten.
                    for (calender in calendarRepository.getCalendars(true)) {
                        val list = getEvents(calendar, calender.calendarId!!)
                        if (list.isNotEmpty()) {
                            events?.addAll(list)
                        }
                    }
                }
                return events
            } catch (e: Exception) {
                exception = e
                e.printStackTrace()
                return null
            }

        }

        // Reads the single events of a calendar starting one month back, ordered by start time
        private fun getEvents(calendar: Calendar, calendarID: String): List<CalendarEvent> {
            val events = ArrayList<CalendarEvent>()
            val startCalendar = java.util.Calendar.getInstance()
            // One month back from now. From 31 March, java.util.Calendar clamps to the last day of
            // February.
            startCalendar.add(java.util.Calendar.MONTH, -1)
            val timeMilli = startCalendar.timeInMillis
            val start = DateTime(timeMilli)
            // Builds a Get request without executing it; its calendarId is the id passed in, so
            // the events query uses calendarID.
            val calendarList = calendar.calendars()[calendarID]
            val calendarNameFinal = calendarList.calendarId
            if (calendarNameFinal != null) {
                // setSingleEvents(true) expands recurring events into instances, which the API
                // requires for ordering by startTime.
                val itemsT = calendar.events().list(calendarNameFinal).setTimeMin(start).setOrderBy("startTime").setSingleEvents(true)
                val eventsT = itemsT.execute()
                if (eventsT != null && eventsT.items != null) {
                    for (event in eventsT.items) {
                        // All-day events carry a date, timed events a dateTime; either way the
                        // value is epoch milliseconds.
                        val startL = if (event.start.date != null) event.start.date.value else event.start.dateTime.value
                        val endL = if (event.end.date != null) event.end.date.value else event.end.dateTime.value
                        events.add(CalendarEvent(0L, calendarID, event.id, startL, event.summary, endL, event.description))
                    }
                }
            }
            return events
        }

        /**
         * Runs on the main thread. An empty list counts as success and replaces every cached
         * event.
         */
        override fun onPostExecute(events: List<CalendarEvent>?) {
            super.onPostExecute(events)
            hideProgress()
            if (events != null && exception == null) {
                mShortcutHelper.addCalendarToDynamicShortcut()
                RepositoryFactory.getCalendarEventRepo(context).replaceAllCalendarEvents(events)
                if (mCalendarReadListener != null) {
                    mCalendarReadListener?.onCalendarRead(true, events)
                }
            } else {
                if (exception != null) {
                    if (exception is UserRecoverableAuthIOException) {
                        // Launches the consent screen instead of notifying the listener; on
                        // RESULT_OK onActivityResult retries the read.
                        startActivityForResult((exception as UserRecoverableAuthIOException).intent,
                                RequestCode.READ_CALENDAR_RECOVERABLE_ERROR)
                    } else if (exception is GoogleJsonResponseException) {
                        // Clearing the saved account makes a new manager instance report
                        // "reconnect", because setAccountName finds no name there.
                        ProfileHelper.setCalenderAccount(context, null)
                        val error = JSONFactory.getInstance().fromJson((exception as GoogleJsonResponseException).content, GoogleAuthErrorEntity::class.java)
                        if (mCalendarReadListener != null) {
                            mCalendarReadListener?.onCalendarRead(false, error.message)
                        }
                    } else {
                        ProfileHelper.setCalenderAccount(context, null)
                        if (mCalendarReadListener != null) {
                            mCalendarReadListener?.onCalendarRead(false, "Error occurred while reading calendar.")
                        }
                    }
                } else {
                    if (mCalendarReadListener != null) {
                        mCalendarReadListener?.onCalendarRead(false, "No data found.")
                    }
                }
            }
        }
    }

    /**
     * These codes alone identify results in onActivityResult, so they must not collide with other
     * request codes the host uses.
     */
    object RequestCode {
        const val CHOOSE_ACCOUNT = 1101
        const val READ_CALENDAR_RECOVERABLE_ERROR = 1103
        const val GOOGLE_PLAY_SERVICES_ERROR = 1102
    }

    companion object {
        /**
         * The credential asks only for read-only calendar access.
         */
        private val SCOPES = listOf(CalendarScopes.CALENDAR_READONLY)
    }


}
