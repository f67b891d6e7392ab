/*
 * Collects fixed key strings, grouped by feature in nested objects. Because each is a const val,
 * its value is inlined where it is used, so changing one means recompiling every caller. The
 * nested objects are reached as JsonKeyConstants.Auth.TYPE, with no instance of the outer class.
 */
package com.torvevex.devcomm.constants

class JsonKeyConstants {
    /**
     * CONTENT_TYPE, ACCESS_CONTROL and AUTHORIZATION hold standard HTTP header names, and the
     * first is written in lowercase.
     */
    object Auth {
        const val CONTENT_TYPE = "content-type"
        const val TYPE = "type"
        const val AUTH_TOKEN = "auth-token"
        const val DEVICE_TOKEN = "devicetoken"
        const val USER_ID = "user_id"
        const val ACCESS_CONTROL = "Access-Control-Allow-Origin"
        const val AUTHORIZATION = "Authorization"
    }

    object UpdatePassword {
        const val NEW_PASSWORD = "new_password"
        const val CURRENT_PASSWORD = "current_password"
        /**
         * This has the same value as TimeOff.USER_ID and Profile.USER_ID, so any of them yields
         * the same key.
         */
        const val USER_ID = "user_id"
    }

    object Login {
        const val USERNAME = "username"
        const val PASSWORD = "password"
        const val EMAIL = "email"
        /**
         * Unlike the other groups, this USER_ID is userid, with no underscore.
         */
        const val USER_ID = "userid"
    }

    object TimeOff {
        const val START_DATE = "start_date"
        const val END_DATE = "end_date"
        const val USER_ID = "user_id"
        const val DETAILS = "details"
        const val OFFICE_LOCATION = "office_location"
        /**
         * DOCUMENT_FILE is written in camel case as documentFile, unlike the snake case keys
         * around it.
         */
        const val DOCUMENT_FILE = "documentFile"
        const val FULL_DAY = "full_day"
        const val HOURS = "hours"
        const val TL_HOD = "tl_hod"
        const val LEAVE_TYPE = "leave_type"
        const val REQUEST_USER_ID = "requsted_user_id"
        const val REQUEST_ID = "request_id"
        const val REQUEST_ACTION = "request_action"
        const val ID = "id"
        /**
         * These two are uppercase codes, unlike the lowercase keys above them.
         */
        const val LEAVE_CL = "CL"
        const val LEAVE_SL = "SL"
    }

    object TaskEntry {
        const val TIME_TRACKER_ID = "time_tracker_id"
        const val PROJECT_ID = "project_id"
        const val USER_ID = "user_id"
        const val START_DATE = "start_date"
        const val END_DATE = "end_date"
        const val TASK_TITLE = "task_title"
        const val TASK_DESC = "task_desc"
        const val TASK_HOURS = "task_hours"
        const val TASK_DATE = "task_date"
        const val TASK_ID = "task_id"
    }

    /**
     * Repeats every TaskEntry key except TIME_TRACKER_ID, with identical values, and adds
     * NOTIFICATION_ID.
     */
    object Alerts {
        const val PROJECT_ID = "project_id"
        const val USER_ID = "user_id"
        const val START_DATE = "start_date"
        const val END_DATE = "end_date"
        const val TASK_TITLE = "task_title"
        const val TASK_DESC = "task_desc"
        const val TASK_DATE = "task_date"
        const val TASK_ID = "task_id"
        const val TASK_HOURS = "task_hours"
        const val NOTIFICATION_ID = "notification_id"
    }


    object Profile {
        const val USER_ID = "user_id"
        const val ADDRESS = "address"
        const val BLOOD_GROUP = "blood_group"
        const val BIRTH_DATE = "birth_date"
        const val GMAIL_ID = "gmail_id"
        const val SKYPE_ID = "skype_id"
        const val PHONE = "phone"
        const val WHATSAPP_NUMBER = "whatsapp_number"
        const val EMERGENCY_NAME = "emergency_name"
        const val EMERGENCY_RELATION = "emergency_relation"
        const val EMERGENCY_PHONE = "emergency_phone"
        const val EMPLOYEE_EXPERTISE = "employee_expertise"
        const val OTHER_INTEREST = "other_interest"
        const val FIRST_NAME = "first_name"
        const val LAST_NAME = "last_name"
    }

    object Meeting {
        const val USER_ID = "user_id"
        const val ID = "id"
        const val LOCATION = "location"
        const val PURPOSE = "purpose"
        /**
         * Meeting keys datetime and enddate have no underscore, unlike end_date in TimeOff and
         * TaskEntry, so the END_DATE constants of those groups differ.
         */
        const val DATE_TIME = "datetime"
        const val AGENDA = "agenda"
        const val MEMBERS = "members"
        const val END_DATE = "enddate"
        const val TIMEZONE = "timezone"
        const val MINUTES_TO_MEETING = "minutes_to_meeting"
    }
}
