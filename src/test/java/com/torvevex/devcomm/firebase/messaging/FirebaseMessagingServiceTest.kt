/*
 * Delivers FCM data messages through AppRunner and checks what the app makes of them: the posted
 * notification, its channel, its content or action intents, and the row stored in the FCM
 * notification repository. One test walks through every supported action and the channel expected
 * for it. Others cover per-word content intents, the messages that must be dropped, the
 * send-wishes button in the notification list, and the nomination reminder's action.
 */
package com.torvevex.devcomm.firebase.messaging

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.view.activity.AddEOMNominationActivity
import com.torvevex.devcomm.view.adapter.NotificationListAdapter
import com.torvevex.devcomm.workmanager.AppWorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirebaseMessagingServiceTest {

    /**
     * Prefix of every channel id. Each expected channel is this prefix plus a short name such as
     * meeting or timecard.
     */
    private val channel = "com.torvevex.devcomm.channel."

    /**
     * Every notification currently posted, read from Robolectric's shadow of the notification
     * manager.
     */
    private fun shown(): List<Notification> =
        shadowOf(AppRunner.context.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * Title from the notification extras. A missing title becomes the text null, because toString
     * on a null CharSequence gives that.
     */
    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()

    @Test
    fun eachActionShowsItsNotificationOnItsChannelAndIsStored() {
        AppRunner.signIn()
        val a = "com.torvevex.devcomm.action."
        // Each entry is action suffix, extras JSON or null, and expected channel suffix. Meeting
        // actions go to meeting, time off actions to timecard, APPRAISAL to appraisal, APP_UPDATE
        // and PUSH to push, and the rest to notification.
        val messages = listOf(
            Triple("ACTION_NEW_MEETING", """{"meeting_id":"1"}""", "meeting"), Triple("ACTION_UPDATE_MEETING", """{"meeting_id":"1"}""", "meeting"),
            Triple("ACTION_DELETE_MEETING", """{"meeting_id":"1"}""", "meeting"),
            Triple("ACTION_ALBUM", """{"album_id":2,"album_link":"https://app.example/albums/diwali"}""", "notification"),
            Triple("NEW_CHAIN", """{"user_id":1016}""", "notification"),
            Triple("ACTION_NEW_TIME_OFF", """{"timeoff_id":2}""", "timecard"), Triple("ACTION_CANCEL_TIME_OFF", """{"timeoff_id":1}""", "timecard"),
            Triple("ACTION_APPROVE_TIME_OFF", """{"timeoff_id":1}""", "timecard"), Triple("ACTION_DECLINE_TIME_OFF", """{"timeoff_id":1}""", "timecard"),
            Triple("NEW_WORD", """{"user_id":114,"word":"Apricity"}""", "notification"), Triple("APP_UPDATE", null, "push"),
            Triple("NEW_EMPLOYEE", """{"user_id":12}""", "notification"),
            Triple("ACTION_WORD_CLAP_MILESTONE", """{"user_id":1016,"word":"Apricity"}""", "notification"),
            Triple("APPRAISAL", """{"user_id":1016}""", "appraisal"), Triple("EMPLOYEE_OF_MONTH_VOTE", null, "notification"),
            Triple("PUSH", null, "push"))
        for ((action, extras, expected) in messages) {
            // listOfNotNull drops the extras pair when extras is null, so those messages arrive
            // without an extras key.
            AppRunner.deliverMessage(listOfNotNull("action" to a + action, "title" to "T $action", "message" to "M $action",
                extras?.let { "extras" to it }).toMap())
            // Matched by title, except EMPLOYEE_OF_MONTH_VOTE. Its shown title differs from the
            // one sent (the last test finds it titled Employee of the month), so it is matched by
            // its text.
            val notification = shown().firstOrNull { it.title() == "T $action" || action == "EMPLOYEE_OF_MONTH_VOTE" && it.extras.getCharSequence(Notification.EXTRA_TEXT) == "M $action" }
            // The action name is the failure message. A missing notification gives a null channel
            // and fails here too.
            assertEquals(action, channel + expected, notification?.channelId)
        }
        val stored = RepositoryFactory.getFCMNotificationRepository(AppRunner.context).getNotificationList()!!.map { it.message }
        // Each message is stored exactly once, counted by message text. APP_UPDATE is the
        // exception: it is shown on the push channel but not stored.
        for ((action) in messages) assertEquals(action, if (action == "APP_UPDATE") 0 else 1, stored.count { it == "M $action" })
    }

    @Test
    fun eachWordNotificationOpensItsOwnWord() {
        AppRunner.signIn()
        val words = listOf("Apricity", "Sonder")
        // Two NEW_WORD messages from the same other user, each needing a content intent that
        // carries its own word.
        for (word in words) AppRunner.deliverMessage(mapOf("action" to "com.torvevex.devcomm.action.NEW_WORD", "title" to word,
            "message" to "m", "extras" to """{"user_id":114,"word":"$word"}"""))
        // Reads the word from the last intent saved in each notification's PendingIntent under
        // BUNDLE_FOR_WORD. If the second message replaced the first one's extras, both would give
        // Sonder and the list would differ.
        assertEquals(words, words.map { word ->
            shadowOf(shown().single { it.title() == word }.contentIntent).savedIntents.last().getStringExtra(AppWorkManager.BUNDLE_FOR_WORD) })
    }

    @Test
    fun aMessageForAnotherUserOrAboutTheUsersOwnWordIsNeitherShownNorStored() {
        AppRunner.signIn()
        // user_id 114 is not the signed-in user, so this NEW_CHAIN is expected to be dropped.
        AppRunner.deliverMessage(mapOf("action" to "com.torvevex.devcomm.action.NEW_CHAIN", "title" to "Not yours", "message" to "m", "extras" to """{"user_id":114}"""))
        // A NEW_WORD about the signed-in user's own word, user_id 1016, is expected to be dropped.
        AppRunner.deliverMessage(mapOf("action" to "com.torvevex.devcomm.action.NEW_WORD", "title" to "Own word", "message" to "m", "extras" to """{"user_id":1016,"word":"Sonder"}"""))
        // Carries a version filter that the installed app is expected not to pass, so the message
        // is dropped.
        AppRunner.deliverMessage(mapOf("title" to "Old app only", "message" to "m", "filter" to """{"version":"80","version_regex":"<="}"""))
        // No action, only a message and a sender id. It is expected to appear as a plain push
        // under the default title Alerts and to be stored with that title.
        AppRunner.deliverMessage(mapOf("message" to "A plain push"), from = "1234567890")
        assertTrue(shown().none { it.title() in setOf("Not yours", "Own word", "Old app only") })
        assertEquals("Alerts", shown().single { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "A plain push" }.title())
        // Of the four titles, only Alerts may reach the repository.
        assertEquals(listOf("Alerts"), RepositoryFactory.getFCMNotificationRepository(AppRunner.context).getNotificationList()!!
            .map { it.title }.filter { it in setOf("Not yours", "Own word", "Old app only", "Alerts") })
    }

    @Test
    fun sendWishesOnABirthdayOpensWhatsAppWithTheGreeting() {
        // signIn returns the main screen, whose notifications button is clicked below.
        val main = AppRunner.signIn()
        // WhatsApp is installed on this device
        val whatsAppLinks = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
        // Registers an activity that handles https view intents for the WhatsApp API host.
        // Resolving the greeting link then finds a handler on this device.
        shadowOf(AppRunner.context.packageManager).addActivityIfNotPresent(whatsAppLinks)
        shadowOf(AppRunner.context.packageManager).addIntentFilterForActivity(whatsAppLinks, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https"); addDataAuthority("api.whatsapp.com", null) })
        AppRunner.deliverMessage(mapOf("action" to "com.torvevex.devcomm.action.BIRTHDAY", "title" to "Birthday",
            "message" to "It's Ravi Desai's birthday today.", "extras" to """{"user_id":114}"""))
        main.findViewById<View>(R.id.frameNotifications).performClick()
        // Taken as the screen the notifications click opened, which holds the notification list.
        val list = AppRunner.follow(main)
        val rv = list.findViewById<RecyclerView>(R.id.rv_basic)
        val adapter = rv.adapter as NotificationListAdapter
        // The holder is created and bound by hand for the Birthday row, so its button can be
        // clicked without a laid-out list.
        val holder = adapter.createViewHolder(rv, 0)
        adapter.bindViewHolder(holder, adapter.items.indexOfFirst { it.title == "Birthday" })
        holder.itemView.findViewById<View>(R.id.btnSendWishes).performClick()
        val whatsApp = shadowOf(list).nextStartedActivity
        // The link must target WhatsApp's send endpoint and carry the greeting in the text
        // parameter. The greeting opens with the contact's first name and ends with the sender's
        // name and team.
        assertTrue(whatsApp.dataString!!, whatsApp.dataString!!.startsWith("https://api.whatsapp.com/send?phone="))
        assertTrue(whatsApp.data!!.getQueryParameter("text")!!.startsWith("Hi Ravi, Wish you many many happy returns of the day!"))
        assertTrue(whatsApp.data!!.getQueryParameter("text")!!.endsWith("- Dev Patel | Team Development"))

        AppRunner.deliverMessage(mapOf("action" to "com.torvevex.devcomm.action.WORK_ANNIVERSARY", "title" to "Anniversary",
            "message" to "Ravi Desai completes 9 years today.", "extras" to """{"user_id":114}"""))
        // Idles so the second message's row has reached the adapter's items before they are
        // searched.
        AppRunner.idle()
        // Rebinds the same holder to the anniversary row, as a recycled view would be reused.
        adapter.bindViewHolder(holder, adapter.items.indexOfFirst { it.title == "Anniversary" })
        holder.itemView.findViewById<View>(R.id.btnSendWishes).performClick()
        assertTrue(shadowOf(list).nextStartedActivity.data!!.getQueryParameter("text")!!
            .startsWith("Hi Ravi, Congratulations on your 9th work anniversary!!"))
    }

    @Test
    fun voteNowOnTheNominationReminderOpensTheNominationForm() {
        AppRunner.signIn()
        AppRunner.deliverMessage(mapOf("action" to "com.torvevex.devcomm.action.EMPLOYEE_OF_MONTH_VOTE", "message" to "Nominate someone now"))
        // single() also proves the reminder is posted once.
        val reminder = shown().single { it.extras.getCharSequence(Notification.EXTRA_TEXT) == "Nominate someone now" }
        assertEquals("Employee of the month", reminder.title())
        // Sends the PendingIntent of the Vote now action. After idling, the next started activity
        // must be the nomination form.
        reminder.actions.single { it.title.toString() == "Vote now" }.actionIntent.send()
        AppRunner.idle()
        assertEquals(AddEOMNominationActivity::class.java.name, shadowOf(AppRunner.context).nextStartedActivity.component!!.className)
    }
}
