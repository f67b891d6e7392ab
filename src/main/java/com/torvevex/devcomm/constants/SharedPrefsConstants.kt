/*
 * Holds fixed key strings grouped by feature in nested objects. Most of them carry a dotted prefix
 * that names their area. No two constants across the groups share a value, so none of them
 * collides with another.
 */
package com.torvevex.devcomm.constants

class SharedPrefsConstants {
    /**
     * Sync keys use the login. prefix, not sync.
     */
    object Sync {
        const val SHOULD_DAILY_REMINDER_FIRED = "login.is_daily_reminder_fired"
        const val SHOULD_WORK_ANNIVERSARY_REMINDER_FIRED = "login.is_work_anniversary_reminder_fired"
        const val SHOULD_BIRTHDAY_REMINDER_FIRED = "login.is_birthday_reminder_fired"
        const val SHOULD_SHORT_TIMECARD_REMINDER_FIRED = "login.is_short_timecard_reminder_fired"
    }

    object Profile {
        const val AUTH_TOKEN = "profile.auth_token"
        const val USER_ID = "profile.id"
        const val IS_MANAGER = "profile.is_manager"
        const val CALENDAR_ACCOUNT_ID = "profile.calender_id"
        const val CALENDAR_ACCOUNT_SELECTED_LIST = "profile.calendar_account_selected_list"
        const val USER_LATITUDE = "profile.latitude"
        const val USER_LONGITUDE = "profile.longitude"
        const val USER_DISTRICT = "profile.district"
        const val USER_DISTRICT_ZONE = "profile.district_zone"
        const val RECENT_TIMEOFF_INFO = "profile.recent_timeoff_info"
        const val EXPERTISE_LAST_UPDATE = "profile.expertise_last_update"
        const val HAS_TIMEOFF_REQUEST_ACCESS = "profile.has_timeoff_request_access"
    }

    object Auth {
        /**
         * This key is filed under Auth but uses the app. prefix.
         */
        const val DEVELOPER_MODE = "app.developer_mode"
    }

    /**
     * Topic values have no dotted prefix, and ANDROID extends the code's own package name with
     * .android.
     */
    object Topic {
        const val ANDROID = "com.torvevex.devcomm.android"
        const val NV = "nv"
        const val BARODA = "baroda"
        const val ALBUMS = "albums"
        const val FEEDBACK = "feedback"
        const val WORD_OF_THE_DAY = "word-of-the-day"
        const val GENERAL = "general"
    }

    object Setting {
        const val APP_LOCK = "setting.app_lock"
    }

    /**
     * Six totals and LEAVE_DATA all share the leave. prefix.
     */
    object LeaveInfo {
        const val TOTAL_EARNED = "leave.earned"
        const val TOTAL_SICK  = "leave.sick"
        const val TOTAL_CASUAL = "leave.casual"
        const val TOTAL_LEAVE = "leave.total"
        const val BALANCE_LEAVE = "leave.balance"
        const val USED_LEAVE  = "leave.used"
        const val LEAVE_DATA = "leave.data"
    }
}
