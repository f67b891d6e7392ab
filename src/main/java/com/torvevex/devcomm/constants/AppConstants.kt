/*
 * Holds fixed values shared across the app, grouped in nested objects: mail and calendar
 * addresses, office location codes, employee ids, asset template paths, recipient lists for live
 * and debug sending, attendance sheet settings, intent extra keys and social links. Plain val
 * entries are initialised when their enclosing object is first used, while const val entries are
 * inlined at compile time.
 */
package com.torvevex.devcomm.constants

object AppConstants {

    val TORVEVEX_EMAIL_DOMAIN = "company.example"

    val BARODA_CALENDAR_ID = "person.one@mail.example"
    val NASHVILLE_CALENDAR_ID = "YOUR_CALENDAR_ID@group.calendar.google.com"

    val COVID_19_TIPS = listOf(
        "Wash your hands regularly!",
        "Maintain social distancing!",
        "Avoid going to crowded places.",
        "Avoid touching eyes, nose and mouth."
    )

    object Office {
        // Location codes are strings, so they must be compared as strings, not as numbers.
        const val BARODA_LOCATION = "2"
        const val NASHVILLE_LOCATION = "1"
        val BARODA_OFFICE = "Baroda Office"
    }

    object Employee {
        const val SANJAY_VYAS_ID = 39L
        const val RAHUL_UPADHYAY_ID = 114L
        const val DHAVAL_PATEL_ID = 1016L
        const val AMOL_LOWALEKAR_ID = 39L
    }

    object Email {
        const val BARODA_OFFICE_EMAIL = "office@company.example"
        const val DHAVAL_PATEL_EMAIL = "person.two@company.example"
        const val PARESH_PATEL_EMAIL = "person.three@company.example"
        const val RAHUL_UPADHYAY_EMAIL = "person.four@company.example"
        const val VRAJESH_PARMAR_EMAIL = "person.six@company.example"
        const val ROHAN_SERVAIA_EMAIL = "person.five@company.example"
        const val SANJAY_VYAS_EMAIL = "person.one@mail.example"
        const val APP_TEAM_EMAIL = "appteam@mail.example"
    }

    object VersionCode {
        const val VERSION_32 = 32
    }

    object ResponseStatus {
        const val FAILURE = 0
        const val SUCCESS = 1
    }

    object AssetFiles {
        const val WOD_EMAIL_TEMPLATE = "html/wod_email_template.html"
        const val ADD_ALBUM_HTML = "html/add_album_template.html"
        const val MEETING_EMAIL_TEMPLATE = "html/meeting_email_template.html"
    }

    object WOD {
        /**
         * This is the same path as AssetFiles.WOD_EMAIL_TEMPLATE, so a moved template asset must
         * be updated in both places.
         */
        val WOD_EMAIL_TEMPLATE_PATH = "html/wod_email_template.html"
        /**
         * Live sending goes to the single office address, and debug sending goes to three
         * addresses from Email.
         */
        val SEND_WOD_EMAILS_LIVE = arrayOf(
            Email.BARODA_OFFICE_EMAIL
        )
        val SEND_WOD_EMAILS_DEBUG = arrayOf(
            Email.DHAVAL_PATEL_EMAIL,
            Email.RAHUL_UPADHYAY_EMAIL,
            Email.ROHAN_SERVAIA_EMAIL
        )
    }

    object Feedback {
        val SEND_FEEDBACK_EMAILS_LIVE = arrayOf(
            Email.APP_TEAM_EMAIL
        )
        val SEND_FEEDBACK_EMAILS_DEBUG = arrayOf(
            Email.DHAVAL_PATEL_EMAIL,
            Email.RAHUL_UPADHYAY_EMAIL
        )
    }

    object Attendance {
        /**
         * These are the row and column indexes where names start in the attendance sheet data.
         */
        const val NAME_START_ROW_INDEX = 1
        const val NAME_START_COLUMN_INDEX = 3
        val NAME_TO_IGNORE = listOf(
            "Person One",
            "Person Seven",
            "Person Eight"
        )

        /**
         * Admins are identified by employee ids from Employee, not by email.
         */
        val ADMIN_LIST = listOf(
            Employee.SANJAY_VYAS_ID,
            Employee.AMOL_LOWALEKAR_ID
        )
    }

    object TimeOff {
        /**
         * These are extra keys, so the sender and the receiver must use the same strings.
         */
        const val KEY_TIME_OFF = "extra.timeoff"
        const val KEY_TIME_OFF_ID = "extra.timeoff_id"
    }

    object SocialMediaLink {
        const val INSTAGRAM = "https://www.instagram.com/example_company"
        const val FACEBOOK = "https://www.facebook.com/ExampleCompany/"
        const val TWITTER = "https://twitter.com/Example_Company"
        const val LINKED_IN = "https://www.linkedin.com/company/example-company/"
        const val WEB_ABOUT_US = "https://www.company.example/about"
    }
}
