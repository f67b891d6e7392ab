/*
 * Receives Firebase Cloud Messaging callbacks for the app. A new token is saved through AppPref,
 * and then SyncFcmTokenService is started. An incoming message is handled only if its data map is
 * non-empty and the user is logged in, and it is routed by sender: topic messages always go on,
 * while direct messages go on only when they have no category key. Both paths then pass a JSON
 * filter check and need a non-empty message body before reaching FirebaseMessageHandler.handle.
 * Whatever the outcome, a notification-sync AppSyncEvent is posted on EventBus afterwards.
 */
package com.torvevex.devcomm.firebase.messaging

import android.text.TextUtils
import com.torvevex.devcomm.data.preferences.AppPref
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.services.SyncFcmTokenService
import com.google.firebase.messaging.RemoteMessage
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)
        Logger.d("Refreshed token: $refreshedToken")

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        sendRegistrationToServer(refreshedToken)
    }

    private fun sendRegistrationToServer(token: String) {
        AppPref.setFCMToken(this@FirebaseMessagingService, token)
        SyncFcmTokenService.startService(this)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val from = remoteMessage.from
        Logger.d("From: $from")
        // Check if message contains a data payload.
        var data = remoteMessage.data
        // Messages with an empty data map, or that arrive while logged out, are not handled, but
        // the sync event below is still posted.
        if (data.isNotEmpty() && AuthPref.isLoggedIn(applicationContext)) {
            // Topic messages have a sender beginning with /topics, and a null sender is treated as
            // a direct message.
            if (from != null && from.startsWith("/topics")) {
                // message received from some topic.
                handleTopics(remoteMessage)
            } else {
                handleMessage(remoteMessage)
                // normal downstream message.
            }
        }
        // send event to start notification sync
        EventBus.getDefault().post(AppSyncEvent(BaseJobIntentService.EVENT_NOTIFICATION_SYNC))
    }

    private fun handleMessage(remoteMessage: RemoteMessage) {
        var params = remoteMessage.data
        // A direct message that has a category key is dropped here, while topic messages never go
        // through this check.
        if (!params.containsKey(CATEGORY)) {
            handleMessageData(params)
        }
    }

    private fun handleTopics(remoteMessage: RemoteMessage) {
        var params = remoteMessage.data
        handleMessageData(params)
    }

    private fun handleMessageData(params: Map<String, String>) {
        Logger.d("Notification Params: $params")
        // The filter runs before the body check, so a filtered-out message is dropped even when it
        // has a body.
        if (!shouldHandleNotification(params[FILTER])) {
            Logger.w("Notification filter applied")
            return
        }
        // TextUtils.isEmpty rejects both a missing and an empty message, so the !! below cannot
        // throw.
        if (TextUtils.isEmpty(params[MESSAGE])) {
            Logger.w("Notification message body not found. Ignore notification.")
            return
        }
        val title = params[TITLE]
        val message = params[MESSAGE]!!
        val image = params[IMAGE]
        // Title, image, action and extras may each be null, and they are passed on unchanged.
        var action = params[ACTION]
        val payload = params[EXTRAS]
        FirebaseMessageHandler.handle(this, true, action, title, message, payload, image)
    }

    /**
     * Returns true when there is no filter. Otherwise the filter must be a JSON object. Its app
     * value, if present and non-empty, must equal this package name, ignoring case. Its version is
     * compared with 77 using the version_regex operator, which defaults to >=. For example,
     * version 80 with operator > gives 80 > 77 and is accepted, while version 70 with no operator
     * gives 70 >= 77 and is rejected.
     */
    private fun shouldHandleNotification(filter: String?): Boolean {
        if (filter != null) {
            // A filter that is not valid JSON drops the notification.
            val json = try {
                JSONObject(filter)
            } catch (e: JSONException) {
                Logger.w("Notification filter is not valid JSON")
                return false
            }
            // A missing or non-numeric version stays at Int.MAX_VALUE, so > and >= accept the
            // message while <, <= and = reject it.
            var version = Int.MAX_VALUE
            if (json.has(VERSION)) {
                try {
                    version = json.getString(VERSION).trim().toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }
            val operation: String
            // The operator is trimmed, but otherwise it must match one of the constants exactly.
            operation = if (json.has(VERSION_REGEX)) json.getString(VERSION_REGEX).trim() else VERSION_REGEX_GE
            val app = if (json.has(APP_PACKAGE)) json.getString(APP_PACKAGE) else ""
            // An app value naming another package rejects the message before any version
            // comparison.
            if (app.isNotEmpty() && !applicationContext.packageName.equals(app, ignoreCase = true)) {
                return false
            }
            // compare the filter version against this build's version code
            when (operation) {
                // An operator that matches none of these five cases falls through the when, and
                // the message is handled.
                VERSION_REGEX_LE -> {
                    return version <= 77
                }
                VERSION_REGEX_GE -> {
                    return version >= 77
                }
                VERSION_REGEX_EQ -> {
                    return version == 77
                }
                VERSION_REGEX_GT -> {
                    return version > 77
                }
                VERSION_REGEX_LT -> {
                    return version < 77
                }
            }
        }
        return true
    }

    /**
     * These are the keys of the data payload and of the filter JSON, followed by extras keys and
     * action strings that this file does not read itself.
     */
    companion object {
        const val TAG = "FCM_SERVICE"
        const val ACTION = "action"
        const val CATEGORY = "category"
        const val FILTER = "filter"
        const val APP_PACKAGE = "app"
        const val VERSION = "version"
        const val VERSION_REGEX = "version_regex"
        const val VERSION_REGEX_LT = "<"
        const val VERSION_REGEX_GT = ">"
        const val VERSION_REGEX_LE = "<="
        const val VERSION_REGEX_GE = ">="
        const val VERSION_REGEX_EQ = "="
        const val MESSAGE = "message"
        const val TITLE = "title"
        const val IMAGE = "image"
        const val EXTRAS = "extras"

        // constants
        const val EXTRAS_WORD = "word"
        const val EXTRAS_ALBUM_LINK = "album_link"
        const val EXTRAS_ALBUM_ID = "album_id"
        const val EXTRAS_USER_ID = "user_id"
        const val EXTRAS_MEETING_ID = "meeting_id"
        const val EXTRAS_TIMEOFF_ID = "timeoff_id"
        const val EXTRAS_MEETING_CREATOR_ID = "meeting_creator_id "

        // Actions
        const val ACTION_NEW_WORD = "com.torvevex.devcomm.action.NEW_WORD"
        const val ACTION_WORK_ANNIVERSARY = "com.torvevex.devcomm.action.WORK_ANNIVERSARY"
        const val ACTION_EMPLOYEE_OF_MONTH = "com.torvevex.devcomm.action.EMPLOYEE_OF_MONTH"
        const val ACTION_APPRAISAL = "com.torvevex.devcomm.action.APPRAISAL"
        const val ACTION_BIRTHDAY = "com.torvevex.devcomm.action.BIRTHDAY"
        const val ACTION_NEW_CHAIN = "com.torvevex.devcomm.action.NEW_CHAIN"
        const val ACTION_APP_UPDATE = "com.torvevex.devcomm.action.APP_UPDATE"
        const val ACTION_NEW_EMPLOYEE = "com.torvevex.devcomm.action.NEW_EMPLOYEE"
        const val ACTION_NEW_ALBUM = "com.torvevex.devcomm.action.NEW_ALBUM"
        const val ACTION_PUSH = "com.torvevex.devcomm.action.PUSH"
        const val ACTION_EMPLOYEE_OF_MONTH_VOTE = "com.torvevex.devcomm.action.EMPLOYEE_OF_MONTH_VOTE"
        const val ACTION_ALBUM = "com.torvevex.devcomm.action.ACTION_ALBUM"
        const val ACTION_DELETE_MEETING = "com.torvevex.devcomm.action.ACTION_DELETE_MEETING"
        const val ACTION_NEW_MEETING = "com.torvevex.devcomm.action.ACTION_NEW_MEETING"
        const val ACTION_UPDATE_MEETING = "com.torvevex.devcomm.action.ACTION_UPDATE_MEETING"
        const val ACTION_NEW_TIME_OFF = "com.torvevex.devcomm.action.ACTION_NEW_TIME_OFF"
        const val ACTION_APPROVE_TIME_OFF = "com.torvevex.devcomm.action.ACTION_APPROVE_TIME_OFF"
        const val ACTION_DECLINE_TIME_OFF = "com.torvevex.devcomm.action.ACTION_DECLINE_TIME_OFF"
        const val ACTION_TIME_OFF_CANCEL = "com.torvevex.devcomm.action.ACTION_CANCEL_TIME_OFF"
        const val ACTION_WORD_CLAP_MILESTONE = "com.torvevex.devcomm.action.ACTION_WORD_CLAP_MILESTONE"
    }
}
