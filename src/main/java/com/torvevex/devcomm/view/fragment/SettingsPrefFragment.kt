/*
 * Builds the settings screen from a preference XML resource, looks up each preference by its
 * string key and wires listeners to them. The seven reminder switches share one change listener,
 * which logs an analytics event named by a tag stored in each switch's extras. That listener sets
 * the checked state itself and returns false. The app-lock switch opens a confirmation dialog, and
 * confirming starts fingerprint authentication. The result arrives in onAuthenticate, which stores
 * or reverts the lock setting, and activity results are forwarded to the authentication manager.
 * Tapping the version row seven times turns on developer mode.
 */
package com.torvevex.devcomm.view.fragment

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference

import com.torvevex.customtabs.chrome.ChromeIntent
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.preferences.PreferenceFactory
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.tools.AuthenticateListener
import com.torvevex.devcomm.tools.FingerprintAuthManger
import com.torvevex.devcomm.utils.IntentManager
import com.torvevex.devcomm.utils.view.ActivityFactory
import com.torvevex.devcomm.view.activity.CoreActivity
import com.torvevex.devcomm.view.activity.FeedbackActivity

class SettingsPrefFragment : PreferenceFragmentCompat(), AuthenticateListener {

    companion object {
        private const val FIREBASE_TAG = "firebase_tag"
    }

    private var prefAttendanceReminder: SwitchPreference? = null
    private var prefDailyNotification: SwitchPreference? = null
    private var prefBirthdayReminder: SwitchPreference? = null
    private var prefWorkAnniversaryReminder: SwitchPreference? = null
    private var prefTimeCardReminder: SwitchPreference? = null
    private var prefWODReminder: SwitchPreference? = null
    private var prefUpdateExpertiseReminder: SwitchPreference? = null
    private var prefAppVersion: Preference? = null
    private var prefChangeLog: Preference? = null
    private var prefPlayStore: Preference? = null
    private var prefDevTrackerLeaveFilter: ListPreference? = null
    private var prefUpdateExpertiseFilter: ListPreference? = null

    private var prefSendFeedback: Preference? = null

    private var prefAppLock: SwitchPreference? = null
    /**
     * Counts version-row taps toward developer mode. It lives only as long as this fragment
     * instance, so the count starts again when the fragment is recreated.
     */
    private var mAppVersionClickCount = 0
    private lateinit var mFirebaseAnalyticsManager: FirebaseAnalyticsManager
    /**
     * Assigned at the start of onCreate, so every listener and helper below can use it without a
     * null check.
     */
    private lateinit var mActivity: FragmentActivity

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences_setting)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // PreferenceFragmentCompat calls onCreatePreferences from its own onCreate, so the
        // preferences exist only after this call returns; initComponent must run after it.
        super.onCreate(savedInstanceState)
        mActivity = requireActivity()
        initComponent()

        // Runs after initComponent because prefAppLock is only looked up there; it seeds the
        // switch from the stored app-lock setting.
        prefAppLock?.let {
            it.isChecked = SettingPref.getAppLock(mActivity)
        }
    }

    /**
     * Turns a string resource into the preference key. The return type is inferred from the field
     * being assigned, and the result is null when no preference has that key.
     */
    private fun <T : Preference?> findPreference(keyRes: Int): T? {
        return findPreference(getString(keyRes))
    }


    private fun initComponent() {
        // Must run first, because the listeners attached below use the lateinit analytics and
        // fingerprint managers.
        initFirebase()

        prefAttendanceReminder = findPreference(R.string.key_attendance_reminder)
        // The tag stored in extras is what the shared change listener reads back as the analytics
        // event name. Extras creates its bundle on first access, so putString has somewhere to
        // write.
        prefAttendanceReminder?.extras?.putString(FIREBASE_TAG, "reminder_attendance")
        prefAttendanceReminder?.onPreferenceChangeListener = mPreferenceChangeListener

        prefDailyNotification = findPreference(R.string.key_daily_notification)
        prefDailyNotification?.extras?.putString(FIREBASE_TAG, "reminder_daily_events")
        prefDailyNotification?.onPreferenceChangeListener = mPreferenceChangeListener

        prefBirthdayReminder = findPreference(R.string.key_birthday_reminder)
        prefBirthdayReminder?.extras?.putString(FIREBASE_TAG, "reminder_birthday")
        prefBirthdayReminder?.onPreferenceChangeListener = mPreferenceChangeListener

        prefWorkAnniversaryReminder = findPreference(R.string.key_work_anniversary_reminder)
        prefWorkAnniversaryReminder?.extras?.putString(FIREBASE_TAG, "reminder_work_anniversary")
        prefWorkAnniversaryReminder?.onPreferenceChangeListener = mPreferenceChangeListener

        prefTimeCardReminder = findPreference(R.string.key_timecard_reminder)
        prefTimeCardReminder?.extras?.putString(FIREBASE_TAG, "reminder_time_card")
        prefTimeCardReminder?.onPreferenceChangeListener = mPreferenceChangeListener

        prefWODReminder = findPreference(R.string.key_wod_reminder)
        prefWODReminder?.extras?.putString(FIREBASE_TAG, "reminder_word_of_day")
        prefWODReminder?.onPreferenceChangeListener = mPreferenceChangeListener

        prefUpdateExpertiseReminder = findPreference(R.string.key_update_expertise_reminder)
        prefUpdateExpertiseReminder?.extras?.putString(FIREBASE_TAG, "reminder_update_expertise")
        prefUpdateExpertiseReminder?.onPreferenceChangeListener = mPreferenceChangeListener

        prefDevTrackerLeaveFilter = findPreference(R.string.key_devtracker_leave_filter)

        prefUpdateExpertiseFilter = findPreference(R.string.key_update_expertise_filter)
        // The interval filter is shown only while the update-expertise reminder is on; the shared
        // change listener keeps this in sync later.
        prefUpdateExpertiseFilter?.isVisible = (prefUpdateExpertiseReminder?.isChecked == true)

        setUpdateExpertiseIntervalSummary()

        prefAppLock = findPreference(R.string.key_device_lock)
        prefSendFeedback = findPreference(R.string.key_send_feedback)

        prefAppVersion = findPreference(R.string.key_app_version)
        prefChangeLog = findPreference(R.string.key_change_log)
        prefPlayStore = findPreference(R.string.key_play_store)

        // Users for whom ProfileHelper.fromBarodaOffice is false do not see the word-of-day or
        // time-card reminders.
        if (!ProfileHelper.fromBarodaOffice(mActivity)) {
            prefWODReminder?.isVisible = false
            prefTimeCardReminder?.isVisible = false
        }

        prefSendFeedback?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                ActivityFactory(mActivity).startActivity(FeedbackActivity::class.java)
                // Returning false leaves the click unhandled, so the preference's default click
                // handling still runs after the activity is started.
                return false
            }

        }

        prefPlayStore?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                IntentManager.getInstance(mActivity).startPlayStoreIntent(mActivity.packageName)
                return false
            }
        }

        setDevTrackerLeaveFilterPrefSummary()
        prefDevTrackerLeaveFilter?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                // Sets the value by hand and then refreshes the summary, so the summary always
                // matches the stored choice. Returning false stops the framework from applying the
                // same value a second time.
                prefDevTrackerLeaveFilter?.value = newValue as String?
                setDevTrackerLeaveFilterPrefSummary()
                return false
            }
        }

        prefUpdateExpertiseFilter?.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
            override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                prefUpdateExpertiseFilter?.value = newValue as String?
                setUpdateExpertiseIntervalSummary()
                return false
            }
        }

        prefAppLock?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                val builder = AlertDialog.Builder(mActivity).setTitle(R.string.app_name)

                // By the time this click listener runs, the switch has already flipped. A checked
                // switch therefore means the user is turning the lock on.
                if (prefAppLock?.isChecked!!) {
                    mFirebaseAnalyticsManager.logEventWithUserInfo("action_biometric_lock_on")
                    builder.setMessage(R.string.message_security_description)
                } else {
                    mFirebaseAnalyticsManager.logEventWithUserInfo("action_biometric_lock_off")
                    builder.setMessage(R.string.message_app_lock_disable)
                }

                // The positive button's label follows the new state. Confirming does not save
                // anything yet; the outcome arrives in onAuthenticate.
                builder.setPositiveButton(if (prefAppLock?.isChecked!!) "Enable" else "Disable", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        mFingerprintAuthManger.authenticate()
                    }
                }).setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Cancelling undoes the flip the switch made before the dialog opened.
                        prefAppLock?.isChecked = !prefAppLock?.isChecked!!
                    }

                }).setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface?) {
                        // Dismissing the dialog with back or an outside tap reverts the switch in
                        // the same way as Cancel.
                        prefAppLock?.isChecked = !prefAppLock?.isChecked!!
                    }
                })
                        .show()
                return false
            }
        }

        // Tapping the version seven times enables developer mode
        prefAppVersion?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                if (!ProfileHelper.isDeveloperModeEnabled(mActivity)) {
                    mAppVersionClickCount++
                    if (2 <= mAppVersionClickCount && 6 >= mAppVersionClickCount) {
                        showMessage("You are " + (7 - mAppVersionClickCount) + " steps away from being a developer")

                    } else if (mAppVersionClickCount == 7) {
                        // Stores the developer flag in session preferences. setAppVersion then
                        // refreshes the summary so the new mode shows at once.
                        PreferenceFactory.getSessionInstance(mActivity).put("app.developer_mode", true)
                        showMessage("Developer mode has been enabled")
                        setAppVersion()
                    }
                } else {
                    showMessage("No need, you are already a developer")
                }
                return false
            }
        }

        prefChangeLog?.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                // The change-log URL is read from remote config on each tap and opened in a Chrome
                // custom tab.
                val changeLogUrl = RemoteConfig(mActivity).versionChangeLogLink
                ChromeIntent.Builder(mActivity).launchUrl(changeLogUrl)
                return false
            }
        }

        setAppVersion()
    }

    private fun setDevTrackerLeaveFilterPrefSummary() {
        // Maps "1" and "2" to office-specific filters. Any other value, including null, shows all
        // leaves.
        when (prefDevTrackerLeaveFilter?.value) {
            "1" -> prefDevTrackerLeaveFilter?.summary = "Show only nashville office leaves"
            "2" -> prefDevTrackerLeaveFilter?.summary = "Show only baroda office leaves"
            else -> prefDevTrackerLeaveFilter?.summary = "Show all leaves"
        }
    }

    private fun setUpdateExpertiseIntervalSummary() {
        // A null value skips parsing and falls through to the 90-day default. For example, "1"
        // parses to 1 and gives "60 Days". A non-numeric value would make parseInt throw.
        val inDays = prefUpdateExpertiseFilter?.value?.let {
            Integer.parseInt(it)
        }
        when (inDays) {
            0 -> prefUpdateExpertiseFilter?.summary = "90 Days"
            1 -> prefUpdateExpertiseFilter?.summary = "60 Days"
            2 -> prefUpdateExpertiseFilter?.summary = "30 Days"
            else -> prefUpdateExpertiseFilter?.summary = "90 Days"
        }
    }

    private fun initFirebase() {
        mFirebaseAnalyticsManager = FirebaseAnalyticsManager(mActivity)
        // This fragment is both the host passed to the constructor and the listener that receives
        // the authentication result.
        mFingerprintAuthManger = FingerprintAuthManger(this)
        mFingerprintAuthManger.setCustomTitle(R.string.unlock_phone)
        mFingerprintAuthManger.setAuthenticateListener(this)
    }


    private fun setAppVersion() {
        if (ProfileHelper.isDeveloperModeEnabled(mActivity)) {
            prefAppVersion?.summary = "6.8.3 | Developer Mode"
        } else {
            prefAppVersion?.summary = "6.8.3"
        }
    }

    private fun showMessage(message: String) {
        // The toast is cancelled after 750 ms, earlier than LENGTH_SHORT would end it, so quick
        // repeated taps don't queue long toasts. Handler() binds to the calling thread's looper,
        // which is the main thread in these click listeners.
        val toast = Toast.makeText(mActivity, message, Toast.LENGTH_SHORT)
        toast.show()
        Handler().postDelayed(object : Runnable {
            override fun run() {
                toast.cancel()
            }
        }, 750)
    }

    /**
     * Shared by all seven reminder switches. It expects a Boolean value and a FIREBASE_TAG string
     * in each preference's extras, which initComponent supplies.
     */
    private val mPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference, value: Any?): Boolean {
            val isChecked = value as Boolean
            // Only the update-expertise reminder also controls the visibility of its interval
            // filter.
            if (preference == findPreference(R.string.key_update_expertise_reminder)) {
                prefUpdateExpertiseFilter?.isVisible = isChecked
            }
            val bundle = Bundle()
            bundle.putBoolean("should_notify", isChecked)
            // The event name comes from the preference's extras tag, and the !! throws if a
            // preference without that tag is given this listener.
            mFirebaseAnalyticsManager.logEvent(preference?.extras?.getString(FIREBASE_TAG)!!, bundle)
            (preference as SwitchPreference).isChecked = isChecked
            return false
        }
    }

    private fun setZeroPaddingToLayoutChildren(view: View) {
        if (view !is ViewGroup) {
            return
        } else {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                setZeroPaddingToLayoutChildren(child)
                view.setPaddingRelative(0, view.getPaddingTop(), view.paddingEnd, view.paddingBottom)
            }
        }
    }

    /**
     * Assigned in initFirebase, which runs before any listener can call authenticate.
     */
    private lateinit var mFingerprintAuthManger: FingerprintAuthManger

    override fun onAuthenticate(status: Boolean) {
        // Reads the state the user toggled to. On success it keeps that state, saves it under
        // "setting.app_lock" and resets CoreActivity.mActivityStartTime. On failure it flips the
        // switch back and saves the reverted value.
        val isChecked = prefAppLock?.isChecked!!
        val sessionInstance = PreferenceFactory.getSessionInstance(mActivity)
        if (status) {
            prefAppLock?.isChecked = isChecked
            sessionInstance.put("setting.app_lock", isChecked)
            CoreActivity.mActivityStartTime = System.currentTimeMillis()

        } else {
            prefAppLock?.isChecked = !isChecked
            sessionInstance.put("setting.app_lock", !isChecked)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Hands every activity result to the fingerprint manager so it can finish any
        // authentication flow it started.
        mFingerprintAuthManger.onActivityResult(requestCode, resultCode, data)
    }

}
