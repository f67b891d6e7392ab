/*
 * Binds one notification row and handles its two kinds of tap. A tap on the row reads the
 * FCMNotification stored in the tapped view's tag and turns its JSON extras into a map with
 * getExtras. It then opens a screen chosen by the notification's action string, taking ids, words
 * or links from that map. The separate send-wishes button reads the same tag and extras, looks up
 * the contact by user_id and sends a message, but only for birthday and work-anniversary actions.
 * Both handlers expect the tag to hold an FCMNotification, and most branches expect context to be
 * an Activity.
 */
package com.torvevex.devcomm.view.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.DatabaseHelper
import com.torvevex.devcomm.data.database.entity.FCMNotification
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.receiver.action.NotificationActionReceiver
import com.torvevex.devcomm.utils.IntentManager
import com.torvevex.devcomm.utils.view.ActivityFactory
import com.torvevex.devcomm.view.activity.AddEOMNominationActivity
import com.torvevex.devcomm.view.activity.EOMActivity
import com.torvevex.devcomm.view.activity.MeetingActivity
import com.torvevex.devcomm.view.activity.MeetingDetailActivity
import com.torvevex.devcomm.view.activity.ProfileActivity
import com.torvevex.devcomm.view.activity.TimeOffDetailActivity
import com.torvevex.devcomm.view.activity.WordDetailsActivity
import com.torvevex.devcomm.workmanager.AppWorkManager
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class NotificationViewHolder(val context: Context, itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    val notificationTitle: AppCompatTextView
    val notificationContent: AppCompatTextView
    val notificationTime: AppCompatTextView
    val notificationIcon: AppCompatImageView
    val notificationIconBg: AppCompatImageView
    val notificationPersonImage: AppCompatImageView
    val actionLyt: LinearLayout
    val btnSendWishes: MaterialButton

    init {
        itemView.setOnClickListener(this)
        notificationTitle = itemView.findViewById(R.id.notificationTitle)
        notificationContent = itemView.findViewById(R.id.notificationContent)
        notificationTime = itemView.findViewById(R.id.notificationTime)
        notificationIcon = itemView.findViewById(R.id.notificationIcon)
        notificationIconBg = itemView.findViewById(R.id.notificationIconBg)
        notificationPersonImage = itemView.findViewById(R.id.notificationPersonImage)
        actionLyt = itemView.findViewById(R.id.actionLyt)
        btnSendWishes = itemView.findViewById(R.id.btnSendWishes)

        // The button gets its own listener, so tapping it does not also run the row's onClick.
        btnSendWishes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val notification = v.tag as FCMNotification
                val messageExtra = getExtras(notification)
                if (messageExtra.containsKey("user_id")) {
                    // Gson reads a JSON number into Any as a Double, so an id of 42 arrives as
                    // 42.0; toString gives "42.0", toFloat gives 42.0 and toLong gives 42.
                    val employeeId =
                        messageExtra["user_id"].toString().toFloat().toLong()

                    // If the local database has no contact for this id, the let block is skipped
                    // and nothing is sent.
                    val contacts = DatabaseHelper.getContact(context, employeeId)
                    contacts?.let {
                        when (notification.action) {
                            "com.torvevex.devcomm.action.WORK_ANNIVERSARY" -> {
                                // The boolean passed is false for a work anniversary and true for
                                // a birthday; every other action sends nothing.
                                NotificationActionReceiver.sendMessage(
                                    context,
                                    false,
                                    contacts.id
                                )
                            }
                            "com.torvevex.devcomm.action.BIRTHDAY" -> {
                                NotificationActionReceiver.sendMessage(
                                    context,
                                    true,
                                    contacts.id
                                )
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
        })

    }

    override fun onClick(view: View) {
        // The event is logged on every row tap, before the action is checked, so taps on unhandled
        // actions are still counted.
        FirebaseAnalyticsManager(context).logEvent("view_notification_detail")

        val notification = view.tag as FCMNotification

        val messageExtra = getExtras(notification)

        when (notification.action) {
            "com.torvevex.devcomm.action.WORK_ANNIVERSARY",
            "com.torvevex.devcomm.action.NEW_EMPLOYEE",
            "com.torvevex.devcomm.action.BIRTHDAY",
            "com.torvevex.devcomm.action.APPRAISAL" -> {
                // Without a user_id there is no profile to open, so the tap does nothing.
                val employeeId =
                    messageExtra["user_id"]?.toString()?.toFloat()?.toLong() ?: return

                // Add Shared Element Transition
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context as Activity,
                    Pair.create(
                        view.findViewById<AppCompatImageView>(R.id.notificationPersonImage),
                        "detail:header:image"
                    )
                )
                // Passing the options object lets the row's person image act as the shared element
                // for the profile screen's header.
                ProfileActivity.startActivity(context, employeeId, false, options)
            }
            "com.torvevex.devcomm.action.NEW_WORD",
            "com.torvevex.devcomm.action.ACTION_WORD_CLAP_MILESTONE" -> {
                // There is no early return here: a missing "word" key gives the string "null"
                // through toString, and that string is put in the bundle.
                val word = messageExtra["word"].toString()
                ActivityFactory(context as Activity).run {
                    val bundle = Bundle()
                    bundle.putString(AppWorkManager.BUNDLE_FOR_WORD, word)
                    startActivity(WordDetailsActivity::class.java, bundle)
                }
            }

            "com.torvevex.devcomm.action.ACTION_ALBUM",
            "com.torvevex.devcomm.action.NEW_ALBUM" -> {
                // As with the word branch, the link is taken as a string without a presence check
                // before the web intent starts.
                val albumLink = messageExtra["album_link"].toString()
                IntentManager(context).startWebIntent(albumLink)
            }

            "com.torvevex.devcomm.action.ACTION_NEW_MEETING",
            "com.torvevex.devcomm.action.ACTION_UPDATE_MEETING" -> {
                val meetingId = messageExtra["meeting_id"]?.toString()?.toDouble()?.toLong() ?: return
                ActivityFactory(context as Activity).let {
                    val bundle = Bundle()
                    bundle.putLong("extra.meeting_id", meetingId)
                    it.startActivity(MeetingDetailActivity::class.java, bundle)
                }
            }

            "com.torvevex.devcomm.action.ACTION_DELETE_MEETING" -> {
                // A deleted meeting has no detail page, so this opens the meeting list and passes
                // no extras.
                ActivityFactory(context as Activity).let {
                    it.startActivity(MeetingActivity::class.java)
                }
            }

            "com.torvevex.devcomm.action.ACTION_NEW_TIME_OFF",
            "com.torvevex.devcomm.action.ACTION_APPROVE_TIME_OFF",
            "com.torvevex.devcomm.action.ACTION_DECLINE_TIME_OFF",
            "com.torvevex.devcomm.action.ACTION_CANCEL_TIME_OFF" -> {
                // A missing timeoff_id returns early; the four time-off actions share one detail
                // screen and differ only in the id they carry.
                val id = messageExtra["timeoff_id"]?.toString()?.toDouble()?.toLong() ?: return
                TimeOffDetailActivity.startActivity(context as Activity, id)
            }

            "com.torvevex.devcomm.action.EMPLOYEE_OF_MONTH_VOTE" -> {
                // Check if EOM is enabled
                if (RemoteConfig(context).isEOMEnabled) {
                    // When the remote flag is off, this branch does nothing beyond the analytics
                    // event.
                    ActivityFactory(context as Activity).run {
                        startActivity(AddEOMNominationActivity::class.java)
                    }
                }
            }

            "com.torvevex.devcomm.action.EMPLOYEE_OF_MONTH" -> {
                // Unlike the vote action, this screen opens without checking the remote flag.
                ActivityFactory(context as Activity).run {
                    startActivity(EOMActivity::class.java)
                }
            }

            else -> {
            }
        }
    }

    /**
     * Gives a Map whose values are Gson's types for JSON: numbers come back as Double and strings
     * as String. When extras is null the map is empty, so each lookup returns null and the id
     * branches end through their early returns.
     */
    internal fun getExtras(entity: FCMNotification): Map<String, Any> {
        return if (entity.extras != null) {
            // The anonymous TypeToken subclass keeps the generic Map type at runtime so that Gson
            // can build it.
            val type = object : TypeToken<Map<String, Any>>() {}.type
            Gson().fromJson(entity.extras, type) as Map<String, Any>
        } else {
            HashMap()
        }
    }
}
