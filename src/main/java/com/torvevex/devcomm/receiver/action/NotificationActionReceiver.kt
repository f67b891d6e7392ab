/*
 * Handles actions from birthday, work-anniversary and app-update notifications, and exposes
 * helpers that send a greeting to a stored contact. onReceive reads the contact id and
 * notification id extras, routes birthday and anniversary taps to sendMessage, and opens the store
 * listing for updates. Each sender looks up the contact by id and builds the text with getMessage,
 * which also logs an action_send_wishes analytics event. It then hands the text to IntentManager
 * for WhatsApp, SMS or email.
 */
package com.torvevex.devcomm.receiver.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import com.torvevex.devcomm.data.database.DatabaseHelper
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.utils.DisplayUtil
import com.torvevex.devcomm.utils.IntentManager
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.orhanobut.logger.Logger

import java.util.Calendar

class NotificationActionReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "NotificationActionReceiver"

        const val ACTION_SEND_BIRTHDAY_MESSAGE =
            "com.torvevex.devcomm.action.send_birthday_message"
        const val ACTION_SEND_ANNIVERSARY_MESSAGE =
            "com.torvevex.devcomm.action.send_work_anniversary_message"
        const val ACTION_UPDATE_APP =
            "update_app"

        const val EXTRA_CONTACT_ID = "contact_id"
        /**
         * Read with a default of 0, so an intent lacking this extra cancels notification id 0.
         */
        const val EXTRA_NOTIFICATION_ID = "notification_id"

        /**
         * When no contact exists for the id, only an error is logged. getMessage never runs in
         * that case, so no analytics event is sent.
         */
        fun sendMessage(context: Context, isBirthday: Boolean, contactId: Long) {
            val contact: Contact? = DatabaseHelper.getContact(context, contactId)

            if (contact != null) {

                val message = NotificationActionReceiver.getMessage(context, isBirthday, contact)

                val intentManager = IntentManager.getInstance(context)
                intentManager.startWhatsAppIntent(contact, message)

            } else {
                Logger.e("Failed to find contact")
            }
        }

        /**
         * Prefers phone over whatsappNumber as the SMS target. When both are null, the message is
         * still built and its analytics event logged, but no intent starts.
         */
        fun sendSMSMessage(context: Context, isBirthday: Boolean, contactId: Long) {
            val contact: Contact? = DatabaseHelper.getContact(context, contactId)

            if (contact != null) {
                val message = NotificationActionReceiver.getMessage(context, isBirthday, contact)

                if (contact.phone != null) {
                    val intentManager = IntentManager.getInstance(context)
                    intentManager.startSMSIntent(contact.phone!!, message)
                } else if (contact.whatsappNumber != null) {
                    val intentManager = IntentManager.getInstance(context)
                    intentManager.startSMSIntent(contact.whatsappNumber!!, message)
                }
            }
        }

        /**
         * The subject follows isBirthday, and the body is the same text the WhatsApp and SMS paths
         * send.
         */
        fun sendEmailMessage(context: Context, isBirthday: Boolean, contactId: Long) {
            val contact: Contact? = DatabaseHelper.getContact(context, contactId)

            if (contact != null) {
                val message = NotificationActionReceiver.getMessage(context, isBirthday, contact)
                val subject = if (isBirthday) "Happy Birthday!" else "Happy Work Anniversary! "

                val intentManager = IntentManager.getInstance(context)
                intentManager.startEmailIntent(contact.email!!, subject, message)
            }
        }

        /**
         * Signs the text with the user's own full name and department from ProfileHelper. The
         * birthday and anniversary branches differ only in wording and in the action value logged.
         */
        private fun getMessage(context: Context, isBirthday: Boolean, contact: Contact): String {
            val myContact = ProfileHelper.getMyContact(context)

            val myName = myContact?.fullName
            val department = myContact?.department

            val message = if (isBirthday) {
                "Hi ${contact.firstName}, Wish you many many happy returns of the day! \uD83C\uDF89\uD83C\uDF82\n\n- $myName | Team $department"
            } else {
                // The anniversary count is a plain calendar-year difference that ignores month and
                // day. A contact hired in the last month of one year gets a count of 1 from the
                // first day of the next year. A hire year three below the current year gives diff
                // 3, which is passed to getNumberOrdinal. hireDate must be non-null and parseable
                // with CalendarUtils.yyyyMMddFormat.
                val contactDate = Calendar.getInstance()
                contactDate.time =
                    CalendarUtils.parse(contact.hireDate!!, CalendarUtils.yyyyMMddFormat)
                val diff = Calendar.getInstance().get(Calendar.YEAR) - contactDate.get(Calendar.YEAR)

                val dayOrdinal = DisplayUtil.getNumberOrdinal(diff)
                "Hi ${contact.firstName}, Congratulations on your $dayOrdinal work anniversary!! \uD83C\uDF89\n\n- $myName | Team $department"
            }

            if (isBirthday) {
                FirebaseAnalyticsManager(context).logEvent(
                    "action_send_wishes",
                    mapOf("action" to ACTION_SEND_BIRTHDAY_MESSAGE)
                )
            } else {
                FirebaseAnalyticsManager(context).logEvent(
                    "action_send_wishes",
                    mapOf("action" to ACTION_SEND_ANNIVERSARY_MESSAGE)
                )
            }
            return message
        }

    }

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action

        if(TextUtils.isEmpty(action))
            return

        // Read before the action switch, so the same id is cancelled for every non-empty action,
        // whether recognised or not.
        val notificationId: Int = intent!!.getIntExtra(EXTRA_NOTIFICATION_ID, 0)
        when (action) {
            ACTION_SEND_BIRTHDAY_MESSAGE -> {
                // A missing contact id defaults to 0L and is looked up like any other id.
                val contactId: Long = intent.getLongExtra(EXTRA_CONTACT_ID, 0L)
                NotificationActionReceiver.sendMessage(context, true, contactId)
            }

            ACTION_SEND_ANNIVERSARY_MESSAGE -> {
                val contactId: Long = intent.getLongExtra(EXTRA_CONTACT_ID, 0L)
                NotificationActionReceiver.sendMessage(context, false, contactId)
            }

            ACTION_UPDATE_APP -> {
                FirebaseAnalyticsManager(context).logEvent("reminder_app_update")

                IntentManager.getInstance(context).startPlayStoreIntent()
            }
        }

        NotificationManager.Channel_2.cancel(context, notificationId)
    }
}
