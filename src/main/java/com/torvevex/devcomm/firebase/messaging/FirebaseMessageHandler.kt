package com.torvevex.devcomm.firebase.messaging

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.FCMNotification
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.utils.IntentManager
import com.torvevex.devcomm.view.activity.AddEOMNominationActivity
import com.torvevex.devcomm.view.activity.MeetingActivity
import com.torvevex.devcomm.view.activity.MeetingDetailActivity
import com.torvevex.devcomm.view.activity.TimeOffDetailActivity
import com.orhanobut.logger.Logger
import org.json.JSONObject

/**
 * Act as handle of firebase cloud messaging.
 */
object FirebaseMessageHandler {

    /**
     * Process the cloud message.
     *
     * @param context used to handle the message.
     * @param intent used to get message content.
     */
    fun process(context: Context, intent: Intent) {
        // Extract the notification content from bundle
        val title = intent.getStringExtra("title")
        // Only message is required; title, extras, action and image may be absent, and handle
        // supplies defaults or skips them.
        val message = intent.getStringExtra("message")
        val extras = intent.getStringExtra("extras")
        val action = intent.getStringExtra("action")
        val image = intent.getStringExtra("image")

        // isEmpty covers both null and "", so message!! below cannot fail.
        if (TextUtils.isEmpty(message)) {
            Logger.w("Notification message body not found. Ignore notification.")
            return
        }

        // process always passes false, so an incoming message opens the related screen instead of
        // posting a notification.
        handle(context, false, action, title, message!!, extras, image)
    }

    /**
     * Handles the firebase cloud payload for external actions like
     * displaying notification on notification tray, etc...
     *
     * @param context used to show notification
     * @param showNotification true to show a notification, false to open the related screen
     * @param action global action string, starts with format "com.torvevex.devcomm.action." ex. com.torvevex.devcomm.action.POST
     * @param title notification title
     * @param message notification content/description
     * @param extras additional content for notification like post id
     */
    fun handle(
        context: Context,
        showNotification: Boolean,
        action: String?,
        title: String?,
        message: String,
        extras: String?,
        image: String? = null
    ) {
        // Instantiate the notification manager.
        val notificationManager = NotificationManager(context)

        // Init required for handle specific type of notification to pass to specific activity.
        var postId: String
        // Set only in the album branch.
        var albumLink: String?

        // Set default notification action and title if not provided by broadcast intent.
        val notificationAction = if (TextUtils.isEmpty(action)) {
            "com.torvevex.devcomm.action.PUSH"
        } else {
            action
        }
        // Without an action, the message falls to the generic push branch. Without a title,
        // "Alerts" is shown.
        val notificationTitle = if (TextUtils.isEmpty(title)) {
            "Alerts"
        } else {
            // Non-null here, because isEmpty is false only for a non-null string.
            title!!
        }

        // Do json parsing of broadcast intent bundle data
        val payloadJson = if (extras != null) JSONObject(extras) else JSONObject()

        // Logs the notification action
        Logger.d(notificationAction)

        // Every processed message is saved to the notification history, except app updates, shown
        // albums (stored as they are shown) and the early returns in the chain and word branches.
        var storeRecord = true

        // Actions are matched as exact strings. Anything unrecognised goes to the else branch and
        // is still stored.
        when (notificationAction) {
            "com.torvevex.devcomm.action.ACTION_NEW_MEETING", "com.torvevex.devcomm.action.ACTION_UPDATE_MEETING" -> {
                // Extract meeting details
                postId = if (payloadJson.has("meeting_id")) {
                    // A missing meeting_id becomes an empty string and is passed on as the post
                    // id.
                    payloadJson.getString("meeting_id")
                } else {
                    ""
                }
                if (showNotification) {
                    notificationManager.showAddOrUpdateMeeting(notificationTitle, message, postId)
                } else {
                    // Launch the meeting detail module.
                    MeetingDetailActivity.startActivity(context, postId.toLongOrNull() ?: 0L)
                }
            }
            "com.torvevex.devcomm.action.ACTION_ALBUM", "com.torvevex.devcomm.action.NEW_ALBUM" -> {
                // Extract album link.
                albumLink = if (extras != null) payloadJson.getString("album_link") else null
                if (showNotification) {
                    notificationManager.showAlbumNotification(
                        notificationTitle, message, albumLink, null, extras
                    )
                    // showAlbumNotification stores the record itself.
                    storeRecord = false
                } else {
                    // Navigate to Album link.
                    val albumUri = IntentManager.getLinkUri(albumLink)
                    context.startActivity(Intent(Intent.ACTION_VIEW, albumUri))
                }
            }
            "com.torvevex.devcomm.action.NEW_CHAIN" -> {
                // A missing user_id becomes 0L, which then has to equal the stored user id for
                // this branch to continue.
                val wordUserId: Long =
                    if (payloadJson.has("user_id")) payloadJson.getLong(
                        "user_id"
                    ) else 0L

                // Compatibility check, to make sure it is targeted for the current user
                if (ProfileHelper.getUserId(context) != wordUserId) {
                    // Returning here skips the history insert, so chain messages meant for another
                    // user leave no record.
                    return
                }
                if (showNotification) {
                    notificationManager.showNextInChain(
                        notificationTitle,
                        message,
                        wordUserId
                    )
                } else {
                    val chainIntent = NotificationManager.getWordListIntent(context)
                    context.startActivity(chainIntent)
                }
            }
            "com.torvevex.devcomm.action.ACTION_NEW_TIME_OFF", "com.torvevex.devcomm.action.ACTION_CANCEL_TIME_OFF", "com.torvevex.devcomm.action.ACTION_APPROVE_TIME_OFF", "com.torvevex.devcomm.action.ACTION_DECLINE_TIME_OFF" -> {
                val timeOffId: Long =
                    if (payloadJson.has("timeoff_id")) payloadJson.getLong(
                        "timeoff_id"
                    ) else 0L

                if (showNotification) {
                    notificationManager.showTimeOffNotification(
                        notificationTitle,
                        message,
                        timeOffId
                    )
                } else {
                    TimeOffDetailActivity.startActivity(context as Activity, timeOffId)
                }
            }
            "com.torvevex.devcomm.action.NEW_WORD" -> {

                // Extract details and validate if, the notification
                // triggered is ok to be shown to user
                val wordUserId: Long =
                    if (payloadJson.has("user_id")) payloadJson.getLong(
                        "user_id"
                    ) else 0L
                val word: String =
                    if (payloadJson.has("word")) payloadJson.getString(
                        "word"
                    ) else ""

                // Skip the word added by the current user
                if (ProfileHelper.getUserId(context) == wordUserId) {
                    // The user's own word is neither shown nor stored, because this return skips
                    // the history insert.
                    return
                }
                if (showNotification) {
                    notificationManager.showWordOfTheDay(
                        notificationTitle,
                        message,
                        wordUserId,
                        word
                    )
                } else {
                    context.startActivity(NotificationManager.getWordDetailIntent(context, word))
                }
            }
            "com.torvevex.devcomm.action.APP_UPDATE" -> {
                if (showNotification) {
                    notificationManager.showUpdateApp(notificationTitle, message)
                } else {
                    val appPackageName = context.packageName
                    // Opens the store listing for this app's own package name.
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                }
                // Update prompts are kept out of the notification history.
                storeRecord = false
            }
            "com.torvevex.devcomm.action.NEW_EMPLOYEE" -> {
                val userId: Long =
                    if (payloadJson.has("user_id")) payloadJson.getLong(
                        "user_id"
                    ) else 0L
                if (showNotification) {
                    notificationManager.showNewEmployeeRegister(notificationTitle, message, userId)
                } else {
                    val newEmployeeIntent = NotificationManager.getProfileIntent(context, userId)
                    context.startActivity(newEmployeeIntent)
                }
            }
            "com.torvevex.devcomm.action.ACTION_DELETE_MEETING" -> {
                if (showNotification) {
                    notificationManager.showDeleteMeeting(
                        notificationTitle,
                        message
                    )
                } else {
                    // Directing to meeting list
                    context.startActivity(Intent(context, MeetingActivity::class.java))
                }
            }
            "com.torvevex.devcomm.action.ACTION_WORD_CLAP_MILESTONE" -> {
                // A missing word key gives an empty string, which is passed to the word detail
                // screen unchanged.
                var wordOfUser: String
                wordOfUser = if (payloadJson.has("word")) payloadJson.getString(
                    "word"
                ) else ""
                if (showNotification) {
                    notificationManager.showClapMilestone(
                        notificationTitle,
                        message,
                        wordOfUser
                    )
                } else {
                    val wordDetailIntent = NotificationManager.getWordDetailIntent(context, wordOfUser)
                    context.startActivity(wordDetailIntent)
                }
            }
            "com.torvevex.devcomm.action.APPRAISAL" -> {
                val appraisalNotificationUserId: Long =
                    if (payloadJson.has("user_id")) payloadJson.getLong(
                        "user_id"
                    ) else 0L
                if (showNotification) {
                    notificationManager.showProfileNotification(
                        notificationTitle,
                        message,
                        appraisalNotificationUserId,
                        NotificationManager.APPRAISAL_CHANNEL
                    )
                } else {
                    val appraisalIntent =
                        NotificationManager.getProfileIntent(context, appraisalNotificationUserId)
                    context.startActivity(appraisalIntent)
                }
            }
            "com.torvevex.devcomm.action.EMPLOYEE_OF_MONTH_VOTE" -> {
                // The title is not used for this reminder.
                if (showNotification) {
                    // Only the message is passed for the nomination reminder
                    notificationManager.showEOMNominationReminderMessage(message)
                } else {
                    val eomVoteIntent = Intent(context, AddEOMNominationActivity::class.java)
                    context.startActivity(eomVoteIntent)
                }
            }
            else -> {
                // With showNotification false, an unknown action opens nothing; it is only stored.
                if (showNotification) {
                    notificationManager.showPush(
                        notificationTitle,
                        message,
                        image
                    )
                }
            }
        }

        if (storeRecord) {
            val timestamp = System.currentTimeMillis()
            // notificationAction!! holds because the default action was applied when action was
            // empty, and the timestamp records when this handler ran rather than when the message
            // was sent.
            val notification =
                FCMNotification(
                    0,
                    notificationTitle,
                    message,
                    image,
                    notificationAction!!,
                    extras,
                    0,
                    timestamp
                )
            val notificationRepository =
                RepositoryFactory.getFCMNotificationRepository(context)
            notificationRepository.insert(notification)
        }
    }

}
