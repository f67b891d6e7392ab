/*
 * Collects the endpoint strings the app's network calls use, built at compile time by
 * concatenating a few base constants.
 */
package com.torvevex.devcomm.data.network

object WebserviceURL {
    const val URL_PREFIX = "api/dev"
    const val URL_PREFIX_V2 = "apiv2"

    const val BASE_URL = "https://api.example/index.php/"

    /**
     * ROUTE_BASE_URL already includes the api/dev route, so endpoints built on it are complete
     * addresses; for example, LOGIN_URL carries the route api/dev/setLogin.
     */
    const val ROUTE_BASE_URL = "https://api.example/index.php/?route=api/dev"
    const val ROUTE_BASE_URL_v2 = "https://api.example/index.php/?route=apiv2"

    const val FIREBASE_BASE_URL = "https://portal.example/"


    //Log in API
    const val LOGIN_URL = ROUTE_BASE_URL + "/setLogin"

    //Log out API
    const val LOGOUT_URL = ROUTE_BASE_URL + "/setLogout"

    //Add Task-Time tracker entry
    const val ADD_TIME_TRACKER_URL = ROUTE_BASE_URL + "/manageTimeTrackerEntry"

    //Delete Time Card
    const val DELETE_TIME_TRACKER_URL = ROUTE_BASE_URL + "/deleteTimeTrackerEntry"

    //Delete Meeting API
    const val DELETE_MEETING_URL =
        ROUTE_BASE_URL + "/deleteMeeting"

    //Send Mail API
    const val SEND_MAIL_URL =
        ROUTE_BASE_URL + "/sendMail"

    //Update Meeting API
    const val UPDATE_MEETING_URL =
        ROUTE_BASE_URL + "/updateMeeting"

    //Time card API
    const val GET_TIME_TRACKER_URL =
        ROUTE_BASE_URL + "/getTimeCardData"

    //Get Meeting API
    const val GET_MEETING_URL = URL_PREFIX + "/getMeeting"

    const val SCHEDULE_MEETING_URL =
        ROUTE_BASE_URL + "/setMeeting"

    //Get Project details API
    const val GET_PROJECT_URL = URL_PREFIX + "/getProjects"

    //Get Project tasks API
    const val GET_PROJECT_TASK_URL = URL_PREFIX + "/getProjectTasks"

    //Contact API
    const val GET_CONTACT_URL = URL_PREFIX + "/getContacts"

    /**
     * Like the other URL_PREFIX endpoints, this is a relative path, here api/dev/getAllExpertise,
     * with no host, unlike the ROUTE_BASE_URL ones.
     */
    const val GET_EXPERTISE_URL = URL_PREFIX + "/getAllExpertise"

    const val GET_NOTIFICATION_URL = URL_PREFIX + "/showAllNotification"

    const val DELETE_NOTIFICATION_URL = URL_PREFIX+"/deleteNotification"

    const val GET_CALENDAR_URL = URL_PREFIX +"/getCalendarData"

    const val GET_HOLIDAYS_URL = URL_PREFIX +"/getHoliday"

    const val UPDATE_MEETING_CONFIRMATION_URL =
        ROUTE_BASE_URL + "/updateMeetingConfirmation"

    /**
     * Profile endpoints reach the apiv2 route by appending to BASE_URL; for example,
     * UPDATE_PASSWORD_URL carries the route apiv2/profile/changePassword. URL_PREFIX_V2 and
     * ROUTE_BASE_URL_v2 are not part of these strings.
     */
    const val PROFILE_BASE_URL = BASE_URL + "?route=apiv2/profile"

    const val UPDATE_PROFILE_URL = PROFILE_BASE_URL + "/profile/update"

    const val UPDATE_PROFILE_PICTURE_URL = PROFILE_BASE_URL + "/changeAvatar"

    const val UPDATE_PASSWORD_URL = PROFILE_BASE_URL + "/changePassword"

    /**
     * Root of a public COVID data service, separate from the app's own server.
     */
    const val BASE_COVID_URL = "https://api.covid19india.org/"

    /**
     * The employee endpoint is built on FIREBASE_BASE_URL rather than on the API host.
     */
    const val FIREBASE_EMPLOYEE_URL = FIREBASE_BASE_URL+"employee/"

    /**
     * These two are full addresses of static JSON files on the media path rather than routed API
     * calls.
     */
    const val GET_EOM_URL = "https://api.example/media/devcomm/eom.json"
    const val GET_ALBUM_URL = "https://api.example/media/devcomm/albums.json"
}
