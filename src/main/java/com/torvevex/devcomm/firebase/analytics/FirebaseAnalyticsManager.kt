/*
 * Sends named events to Firebase Analytics and tags Crashlytics reports with the signed-in user.
 * One FirebaseAnalytics instance is fetched from the given context at construction and reused by
 * every logEvent variant. The user-aware variants read the user id from ProfileHelper at call
 * time, so each event carries whoever is signed in at that moment. The no-argument
 * setUserIdentifier checks AuthPref first and then hands the stored contact to the Contact
 * overload, which writes id, name and optional email to the Crashlytics singleton. The nested
 * objects hold the event-name strings grouped by kind, and Params holds the bundle key for the
 * user id.
 */
package com.torvevex.devcomm.firebase.analytics

import android.content.Context
import android.os.Bundle

import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

class FirebaseAnalyticsManager(
    val context: Context
) {
    /**
     * Fetched once per manager; getInstance returns the app-wide Firebase Analytics instance for
     * this context.
     */
    private val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    /**
     * Passes the bundle through unchanged, so with the default null the event is logged with no
     * parameters and no user id.
     */
    fun logEvent(eventName: String, bundle: Bundle? = null) {
        mFirebaseAnalytics.logEvent(eventName, bundle)
    }

    /**
     * Logs an event whose only parameter is the current user id, read as a Long from ProfileHelper
     * on every call.
     */
    fun logEventWithUserInfo(eventName: String) {
        val bundle = Bundle().apply {
            putLong(Params.USER_ID, ProfileHelper.getUserId(context))
        }
        mFirebaseAnalytics.logEvent(eventName, bundle)
    }

    /**
     * Puts the user id first, then each map entry as a string via toString, so an Int value 5 is
     * sent as "5". Because entries are written after the id, a map key equal to "user_id" replaces
     * the Long with its string form.
     */
    fun logEvent(eventName: String, param: Map<String, Any>) {
        val bundle = Bundle().apply {
            putLong(Params.USER_ID, ProfileHelper.getUserId(context))
            param.forEach { (key, value) ->
                putString(key, value.toString())
            }
        }
        mFirebaseAnalytics.logEvent(eventName, bundle)
    }

    /**
     * Does nothing unless AuthPref reports a login; otherwise it passes whatever contact
     * ProfileHelper holds to the overload below.
     */
    fun setUserIdentifier() {
        if (AuthPref.isLoggedIn(context)) {
            setUserIdentifier(ProfileHelper.getMyContact(context))
        }
    }

    /**
     * A null contact is ignored, so no Crashlytics keys change. The numeric id is stored as its
     * string form, and the email key is written only when the contact has an email.
     */
    fun setUserIdentifier(contact: Contact?) {
        contact?.let {
            FirebaseCrashlytics.getInstance().apply {
                setUserId(it.id.toString())
                setCustomKey("name", it.fullName)
                it.email?.let { email ->
                    setCustomKey("email", email)
                }
            }
        }
    }

    /**
     * Event names for screen views, each starting with view_.
     */
    object View {
        const val WORD_LISTING = "view_word_listing"
        const val WORD_DETAILS = "view_word_details"

        const val EOM = "view_eom"

        const val CALENDAR_VIEW = "view_calendar_events"
        const val CALENDAR_EVENT_DETAILS = "view_calendar_event_details"

        const val DASHBOARD_VIEW = "view_dashboard"

        const val SHOW_BIRTHDAY_WISHES = "view_birthday_wishes"

        const val PROFILE_VIEW = "view_profile"

        const val NOTIFICATION_LISTING = "view_notification_listing"
        const val NOTIFICATION_DETAIL = "view_notification_detail"

        const val ALBUM_LISTING = "view_album_listing"
        const val ALBUM_DETAIL = "view_album_detail"

    }

    /**
     * Event names for opening links and sheets, each starting with link_.
     */
    object Link {

        const val EOM_NOMINATIONS = "link_eom_nominations"

        const val EOM_VOTE_NOW = "link_eom_vote_now"

        const val SHOW_TERMS = "link_terms"
        const val SHOW_PRIVACY_POLICY = "link_privacy_policy"

        const val SHOW_LEAVES = "link_leaves_sheet"
        const val SHOW_COMPANY_RULES = "link_company_rules"
        const val SHOW_ATTENDANCE = "link_attendance_sheet"
        const val SHOW_CHARITY = "link_charity_sheet"
        const val WHATS_NEW = "link_whats_new"
    }

    /**
     * Event names for reminders, each starting with reminder_.
     */
    object Reminder {
        const val WORK_ANNIVERSARY_REMINDER = "reminder_work_anniversary"

        const val BIRTHDAY_REMINDER = "reminder_birthday"

        const val DAILY_REMINDER = "reminder_daily_events"

        const val WORD_OF_DAY_REMINDER = "reminder_word_of_day"

        const val ATTENDANCE_REMINDER = "reminder_attendance"

        const val APP_UPDATE_REMINDER = "reminder_app_update"

        const val EOM_REMINDER_REMINDER = "reminder_eom_nomination"

        const val UPDATE_EXPERTISE_REMINDER = "reminder_update_expertise"

        const val TIMECARD_REMINDER ="reminder_time_card"
    }

    /**
     * Event names for user tasks. They share no prefix and mostly put the subject before the verb,
     * as in contact_add, though search_contact and copy_clipboard put the verb first.
     */
    object Task {
        const val ADD_WORD_OF_DAY = "word_of_day_add"

        const val ADD_TIME_ENTRY = "time_entry_add"
        const val UPDATE_TIME_ENTRY = "time_entry_update"
        const val FILTER_TIME_ENTRY = "time_entry_filter"

        const val SEARCH_CONTACT = "search_contact"
        const val ADD_CONTACT = "contact_add"
        const val CONTACT_USER = "contact_user"
        const val STAR_CONTACT = "contact_star"
        const val SHARE_CONTACT = "contact_share"

        const val COPY_CLIPBOARD = "copy_clipboard"

        const val CREATE_MEETING = "meeting_add"
        const val UPDATE_MEETING = "meeting_update"
        const val DELETE_MEETING = "meeting_delete"
    }

    /**
     * Event names for user actions. Most start with action_, but login and log_out do not.
     */
    object Action {

        const val LOGIN = "login"

        const val LOG_OUT = "log_out"

        const val WORD_CHIP_CLICK = "action_word_chip_click"
        const val WORD_CLAP = "action_word_clap"

        const val SEND_WISHES = "action_send_wishes"

        const val BIOMETRIC_LOCK_ON = "action_biometric_lock_on"
        const val BIOMETRIC_LOCK_OFF = "action_biometric_lock_off"

        const val CALENDAR_CONNECT = "action_calendar_connect"
        const val CALENDAR_DISCONNECT = "action_calendar_disconnect"

        const val ATTENDANCE_CONNECT = "action_attendance_connect"
        const val ATTENDANCE_DISCONNECT = "action_attendance_disconnect"

        const val EXPERTISE_CLICK = "action_expertise_click"
        const val MEET_THE_TEAM_CLICK = "action_meet_the_team_click"

        const val ATTENDANCE_NOTIFICATION_CLICK = "action_attendance_notification_click"
        const val ATTENDANCE_WIDGET_CLICK = "action_attendance_widget_click"
        const val TIMECARD_NOTIFICATION_CLICK = "action_timecard_notification_click"

        const val UPDATE_EXPERTISE = "action_update_expertise"
        const val UPDATE_EXPERTISE_NOTIFICATION_CLICK = "action_update_expertise_notification_click"

        const val SHORTCUT = "action_shortcut_click"

    }

    /**
     * Bundle keys; USER_ID is the key that logEventWithUserInfo and the map-based logEvent write
     * the user id under.
     */
    object Params {
        const val USER_ID = "user_id"
    }

}
