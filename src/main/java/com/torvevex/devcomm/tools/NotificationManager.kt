/*
 * Builds and posts the app's system notifications: pushes, profile and word alerts, meetings, time
 * cards, attendance, nominations, birthdays and work anniversaries. Constructing the class creates
 * the six notification channels on Android O and later, so it must be constructed before any of
 * its show methods post to a channel. Every show method goes through getNotificationBuilder for
 * the shared look and default tap target, then adds its own content intent, large icon or action
 * buttons, and posts under either a fixed ID, which replaces the earlier copy, or a fresh ID,
 * which stacks. The companion holds channel IDs, ID constants and helpers that need only a
 * Context. Birthday, anniversary and album alerts about other people are also written to the FCM
 * notification repository.
 */
package com.torvevex.devcomm.tools

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import cn.nekocode.badge.BadgeDrawable
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.Attendance
import com.torvevex.devcomm.constants.ImageProvider
import com.torvevex.devcomm.data.database.DatabaseHelper
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Album
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.entity.FCMNotification
import com.torvevex.devcomm.data.database.entity.Meeting
import com.torvevex.devcomm.data.preferences.AppPref
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.receiver.action.AttendanceActionReceiver
import com.torvevex.devcomm.receiver.action.EOMNominationActionReceiver
import com.torvevex.devcomm.receiver.action.NotificationActionReceiver
import com.torvevex.devcomm.receiver.action.TimeCardActionReceiver
import com.torvevex.devcomm.receiver.action.UpdateExpertiseActionReceiver
import com.torvevex.devcomm.utils.DisplayUtil
import com.torvevex.devcomm.utils.IntentManager
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.view.getColorRes
import com.torvevex.devcomm.view.activity.AddTimeCardActivity
import com.torvevex.devcomm.view.activity.AttendanceReportActivity
import com.torvevex.devcomm.view.activity.MainActivity
import com.torvevex.devcomm.view.activity.MeetingDetailActivity
import com.torvevex.devcomm.view.activity.ProfileActivity
import com.torvevex.devcomm.view.activity.TimeOffDetailActivity
import com.torvevex.devcomm.view.activity.WordDetailsActivity
import com.torvevex.devcomm.view.activity.WordOfTheDayActivity
import com.torvevex.devcomm.workmanager.AppWorkManager
import com.torvevex.networklib.json.JSONFactory
import com.orhanobut.logger.Logger
import java.util.Calendar
import java.util.HashMap
import org.json.JSONObject

/**
 * Extends ContextWrapper around the given context, so getString, getPackageName and
 * getApplicationContext resolve against that context, and `this` can be passed wherever a Context
 * is needed for intents and PendingIntents.
 */
class NotificationManager(val context: Context) : ContextWrapper(context) {

    /**
     * Declared above the init block so it is assigned before initChannel uses it; Kotlin runs
     * property initializers and init blocks in source order, and reversing them would leave the
     * field null during channel creation.
     */
    private val mNotificationManager =
        Channel.getNotificationManager(context)

    /**
     * Being the companion, its constants are used unqualified inside the class; the channel
     * strings are the IDs that the Android O channel APIs and NotificationCompat.Builder receive.
     */
    companion object Channel {
        val APPRAISAL_CHANNEL = "com.torvevex.devcomm.channel.appraisal"
        val MEETING_CHANNEL = "com.torvevex.devcomm.channel.meeting"
        val NOTIFICATION_CHANNEL = "com.torvevex.devcomm.channel.notification"
        val PUSH_CHANNEL = "com.torvevex.devcomm.channel.push"
        val ATTENDANCE_CHANNEL = "com.torvevex.devcomm.channel.attendance"
        val TIMECARD_CHANNEL = "com.torvevex.devcomm.channel.timecard"

        // Fixed IDs below 10000 give one slot per kind, so a new post replaces the old one. The
        // 10000, 20000 and 30000 bases are offsets for the per-contact and per-word IDs computed
        // below.
        const val MY_BIRTHDAY_NOTIFICATION_ID = 10000
        const val MY_WORK_ANNIVERSARY_NOTIFICATION_ID = 20000
        const val WORD_CLAP_MILESTONE_NOTIFICATION_ID = 30000
        const val ATTENDANCE_NOTIFICATION_ID = 4050
        const val DAILY_EVENT_NOTIFICATION_ID = 4051
        const val APP_SYNC_NOTIFICATION_ID = 4053
        const val ATTENDANCE_MESSAGE_NOTIFICATION_ID = 4054
        const val EOM_NOMINATION_NOTIFICATION_ID = 4055
        const val TIMECARD_NOTIFICATION_ID = 4060
        const val UPDATE_EXPERTISE_NOTIFICATION_ID = 4061
        // Intent extra key under which a notification's own ID travels to the activity or receiver
        // its action opens, so that code knows which notification it came from.
        const val EXTRA_NOTIFICATION_ID = "notification_id"

        // Callers outside this class name the companion Channel_2.
        val Channel_2: Channel get() = Channel

        // The system service is fetched on every call rather than cached, so the companion helpers
        // work with any Context.
        fun getNotificationManager(context: Context): android.app.NotificationManager {
            return context
                    .getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        }

        // FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity context such as a
        // receiver or worker.
        fun getProfileIntent(context: Context, userId: Long): Intent {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra("extras.contact_id", userId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        fun getWordDetailIntent(context: Context, word: String): Intent {
            return Intent(context, WordDetailsActivity::class.java)
                .putExtra(AppWorkManager.BUNDLE_FOR_WORD, word)
        }

        fun getWordListIntent(context: Context): Intent {
            return Intent(context, WordOfTheDayActivity::class.java)
        }

        // Derives an ID from System.nanoTime instead of a stored counter and is used mostly as a
        // PendingIntent request code. For example, 3000000123 % 2147483647 = 852516476, and %
        // 1000000 gives 516476. Because nanoTime may be negative, results lie between -999999 and
        // 999999.
        fun getUniqueNotificationId(): Int {
            val time = System.nanoTime()
            return (time % Integer.MAX_VALUE).toInt() % 1000000
        }

        // String.hashCode may be negative, so hashCode % 10000 ranges from -9999 to 9999 and the
        // ID from 20001 to 39999. The same word always maps to the same ID, so a later milestone
        // for that word replaces the earlier one.
        fun getClapMilestoneNotificationId(word: String): Int {
            return word.hashCode() % 10000 + WORD_CLAP_MILESTONE_NOTIFICATION_ID
        }

        // Counter-based variant backed by AppPref; the show methods use it for notification IDs
        // that should stack rather than replace each other.
        private fun getUniqueNotificationId(context: Context): Int {
            return AppPref.getIncrementalCounter(context)
        }

        // Removes only the notification, push, attendance and meeting channels; the appraisal and
        // timecard channels are left as they are. Below Android O there are no channels, so it
        // does nothing.
        fun deleteAllChannels(context: Context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = Channel
                val notificationManager = channel.getNotificationManager(context)
                notificationManager.deleteNotificationChannel(channel.NOTIFICATION_CHANNEL)
                notificationManager.deleteNotificationChannel(channel.PUSH_CHANNEL)
                notificationManager.deleteNotificationChannel(channel.ATTENDANCE_CHANNEL)
                notificationManager.deleteNotificationChannel(channel.MEETING_CHANNEL)
            }
        }

        // Cancels every notification this app has posted, whatever channel or ID it used.
        fun clearAll(context: Context) {
            getNotificationManager(context).cancelAll()
        }

        fun cancel(context: Context, notificationId: Int) {
            getNotificationManager(context).cancel(notificationId)
        }

        // Long.toInt keeps the low 32 bits; for example, user 42 gets 20000 + 42 = 20042, and the
        // send action carries that ID so the same notification can be addressed later.
        fun getAnniversaryNotificationId(userId: Long): Int {
            return userId.toInt() + MY_WORK_ANNIVERSARY_NOTIFICATION_ID
        }

        // Same scheme as the anniversary ID with base 10000, so user 42 gets 10042.
        fun getBirthdayNotificationId(userId: Long): Int {
            return userId.toInt() + MY_BIRTHDAY_NOTIFICATION_ID
        }
    }

    /**
     * Runs on every construction, but createNotificationChannel returns early for channels that
     * already exist, so repeated construction is cheap.
     */
    init {
        initChannel()
    }

    /**
     * Every call passes isPublic as true, so all six channels show on the lock screen. Only the
     * appraisal channel uses IMPORTANCE_DEFAULT; the other five use IMPORTANCE_HIGH.
     */
    private fun initChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(
                APPRAISAL_CHANNEL, R.string.channel_name_appraisal,
                R.string.channel_appraisal_description, Color.BLUE,
                android.app.NotificationManager.IMPORTANCE_DEFAULT, true
            )

            createNotificationChannel(
                NOTIFICATION_CHANNEL, R.string.channel_name_notification,
                R.string.channel_notification_description, Color.BLUE,
                android.app.NotificationManager.IMPORTANCE_HIGH, true
            )

            createNotificationChannel(
                PUSH_CHANNEL, R.string.channel_name_push,
                R.string.channel_push_description, Color.RED,
                android.app.NotificationManager.IMPORTANCE_HIGH, true
            )

            createNotificationChannel(
                ATTENDANCE_CHANNEL, R.string.channel_name_attendance,
                R.string.channel_attendance_description, Color.RED,
                android.app.NotificationManager.IMPORTANCE_HIGH, true
            )

            createNotificationChannel(
                TIMECARD_CHANNEL, R.string.channel_name_timecard,
                R.string.channel_timecard_description, Color.RED,
                android.app.NotificationManager.IMPORTANCE_HIGH, true
            )

            createNotificationChannel(
                MEETING_CHANNEL, R.string.channel_name_meeting,
                R.string.channel_meeting_description, Color.RED,
                android.app.NotificationManager.IMPORTANCE_HIGH, true
            )
        }
    }

    /**
     * Runs only on O and later, because initChannel checks the version first.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(
        channel: String, name: Int, description: Int, color: Int,
        importance: Int, isPublic: Boolean = true
    ) {
        // An existing channel is left unchanged, so edits to its name, description, colour,
        // importance or sound here do not reach installs where it was already created; Android
        // itself also keeps the user's choices for an existing channel.
        if (notificationChannelExists(channel)) return
        val notificationChannel = NotificationChannel(
            channel, getString(name),
            importance
        )
        notificationChannel.lightColor = color
        notificationChannel.description = getString(description)
        notificationChannel.setShowBadge(true)
        if (isPublic)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        else notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        // On O and later, the channel's sound is what plays. The setSound call in
        // getNotificationBuilder matters only on older versions.
        notificationChannel.setSound(soundUri, soundAttribute)
        mNotificationManager.createNotificationChannel(notificationChannel)
    }

    private val soundUri: Uri
        get() = Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    context.packageName + "/" + R.raw.xbox_one_start_up
        )

    /**
     * Marks the sound as a notification sonification so it follows the notification volume stream.
     */
    private val soundAttribute: AudioAttributes
        get() = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()

    /**
     * getNotificationChannel returns null for an unknown ID, which is what the existence test
     * checks.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun notificationChannelExists(channelId: String): Boolean {
        return mNotificationManager.getNotificationChannel(channelId) != null
    }

    /**
     * A null image URL skips the download, and getNotificationBuilder then falls back to
     * BigTextStyle. A bitmap that fails to load and comes back null has the same effect.
     */
    fun showPush(title: String, message: String, image: String?) {
        val bitmapImage = if (image != null) DisplayUtil.getBitmapFromUrl(context, image) else null
        val builder = getNotificationBuilder(title, message, PUSH_CHANNEL, bitmapImage)
        val id = Channel.getUniqueNotificationId(context)
        mNotificationManager.notify(id, builder.build())
    }

    /**
     * Posts nothing when the user ID has no contact in the local database. A null channel falls
     * back to NOTIFICATION_CHANNEL. Tapping opens that user's profile with a unique request code,
     * so each notification keeps its own user ID extra.
     */
    fun showProfileNotification(title: String, message: String, userId: Long, channel: String?) {
        val contact = DatabaseHelper.getContact(context, userId)
        contact?.let {
            val builder =
                getNotificationBuilder(title, message, channel ?: NOTIFICATION_CHANNEL)
            builder.setContentIntent(
                getPendingIntent(
                    getProfileIntent(getApplicationContext(), userId),
                    true
                )
            )
            // Needs a contact with a non-null image; the !! throws NullPointerException otherwise.
            // A null bitmap keeps the app logo set by the builder.
            val bitmap =
                DisplayUtil.getBitmapFromUrl(
                    getApplicationContext(),
                    it.image!!,
                    48,
                    true
                )
            bitmap?.let {
                builder.setLargeIcon(it)
            }

            val notificationId = Channel.getUniqueNotificationId(context)
            mNotificationManager.notify(notificationId, builder.build())
        }
    }

    /**
     * The market: URI opens the store listing for this app's own package name; no request code is
     * given, so it uses 0 and the shared PendingIntent.
     */
    fun showUpdateApp(title: String, message: String) {
        val builder = getNotificationBuilder(title, message, PUSH_CHANNEL)
        val uri = Uri.parse("market://details?id=" + getPackageName())
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        builder.setContentIntent(getPendingIntent(intent))
        val id = Channel.getUniqueNotificationId(context)
        mNotificationManager.notify(id, builder.build())
    }

    /**
     * A null intent keeps the default MainActivity content intent set in getNotificationBuilder.
     */
    fun showLocalNotification(title: String, message: String, intent: PendingIntent? = null) {
        val builder = getNotificationBuilder(title, message, NOTIFICATION_CHANNEL)
        intent?.let { builder.setContentIntent(it) }
        val id = Channel.getUniqueNotificationId(context)
        mNotificationManager.notify(id, builder.build())
    }

    /**
     * Always posts under DAILY_EVENT_NOTIFICATION_ID, so a newer daily event replaces the one
     * still showing.
     */
    fun showDailyEventNotification(title: String, message: String) {
        val builder = getNotificationBuilder(title, message, NOTIFICATION_CHANNEL)
        mNotificationManager.notify(DAILY_EVENT_NOTIFICATION_ID, builder.build())
    }

    fun showQuarterlyEventNotification(title: String, message: String) {
        val builder = getNotificationBuilder(title, message, NOTIFICATION_CHANNEL)

        // Both buttons use request code 0 and the same receiver, but Intent matching compares
        // actions, so "update_now" and "action_snooze" yield two separate PendingIntents instead
        // of one overwriting the other.
        val updateExpertise = Intent(this, UpdateExpertiseActionReceiver::class.java)
        updateExpertise.action = "update_now"
        val updateExpertisePendingIntent =
            PendingIntent.getBroadcast(this, 0, updateExpertise, getIntentFlags())

        builder.addAction(
            androidx.core.app.NotificationCompat.Action(
                R.drawable.ic_edit,
                getString(R.string.action_update_expertise), updateExpertisePendingIntent
            )
        )

        val snoozeExpertise = Intent(this, UpdateExpertiseActionReceiver::class.java)
        snoozeExpertise.action = "action_snooze"
        val snoozePendingIntent =
            PendingIntent.getBroadcast(this, 0, snoozeExpertise, getIntentFlags())

        builder.addAction(
            androidx.core.app.NotificationCompat.Action(
                R.drawable.ic_snooze_white_24dp,
                getString(R.string.action_snooze), snoozePendingIntent
            )
        )

        mNotificationManager.notify(UPDATE_EXPERTISE_NOTIFICATION_ID, builder.build())
    }

    /**
     * Turns the album's start time from the CalendarUtils.yyyyMMddHHmmssFormat layout into the
     * MMMddyyyyFormat layout for the message, and packs the album ID and link as JSON extras for
     * the stored record.
     */
    fun showPastAlbumNotification(model: Album) {
        val date = CalendarUtils.format(
            CalendarUtils.yyyyMMddHHmmssFormat,
            model.startTime,
            CalendarUtils.MMMddyyyyFormat
        )

        val message = "Look back at $date"
        val map = HashMap<String, Any?>()
        map["album_id"] = model.id
        map["album_link"] = model.albumLink
        val json = JSONFactory.getInstance().getJson(map)

        showAlbumNotification(
            "Rediscover this day", message, model.albumLink,
            model.albumCover, json
        )
    }

    /**
     * Stores the album in the notification repository before posting, and tapping views the link
     * through ACTION_VIEW. A null image gives a text-only notification.
     */
    fun showAlbumNotification(
        title: String,
        message: String,
        link: String?,
        image: String?,
        extras: String?
    ) {
        val bitmap =
            if (image == null) null else DisplayUtil.getBitmapFromUrl(
                getApplicationContext(),
                image
            )
        val builder = getNotificationBuilder(title, message, NOTIFICATION_CHANNEL, bitmap)

        //Store Notification in Db
        val notification =
            FCMNotification(
                0, title, message, image, "com.torvevex.devcomm.action.NEW_ALBUM",
                extras, 0, System.currentTimeMillis()
            )
        // The record is written before notify, so it is stored even if the user never sees the
        // notification.
        RepositoryFactory.getFCMNotificationRepository(getApplicationContext()).insert(notification)

        val intent = Intent(Intent.ACTION_VIEW, IntentManager.getLinkUri(link))
        builder.setContentIntent(getPendingIntent(intent, true))
        // Uses the counter-based companion overload, passing `this` as the Context.
        val notificationId = getUniqueNotificationId(this)
        mNotificationManager.notify(notificationId, builder.build())
    }

    /**
     * Skips posting when the contact is unknown. TaskStackBuilder places ProfileActivity's
     * declared parent activities under it, so Back from the profile returns into the app instead
     * of leaving it.
     */
    fun showNewEmployeeRegister(title: String, message: String, userId: Long) {
        val contact = DatabaseHelper.getContact(context, userId)
        contact?.let {
            val intent = Intent(context, ProfileActivity::class.java)
                .putExtra("extras.contact_id", userId)

            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addNextIntentWithParentStack(intent)
            // A nanoTime-based request code keeps this PendingIntent separate from earlier ones to
            // ProfileActivity, so FLAG_UPDATE_CURRENT does not overwrite their contact ID extra.
            val pendingIntent =
                stackBuilder.getPendingIntent(Channel.getUniqueNotificationId(), getIntentFlags())

            val builder =
                getNotificationBuilder(title, message, NOTIFICATION_CHANNEL, null, pendingIntent)
            val bitmap =
                DisplayUtil.getBitmapFromUrl(
                    getApplicationContext(),
                    it.image!!,
                    48,
                    true
                )
            bitmap?.let {
                builder.setLargeIcon(it)
            }

            val id = Channel.getUniqueNotificationId(context)
            mNotificationManager.notify(id, builder.build())
        }
    }

    /**
     * The contact lookup only supplies the avatar; tapping opens the word list through
     * getPendingIntent with request code 0, and the notification is skipped if the contact is
     * missing.
     */
    fun showNextInChain(title: String, message: String, userId: Long) {
        val contact = DatabaseHelper.getContact(context, userId)
        contact?.let {
            val builder = getNotificationBuilder(title, message, NOTIFICATION_CHANNEL)
            builder.setContentIntent(
                getPendingIntent(
                    Channel.getWordListIntent(
                        getApplicationContext()
                    )
                )
            )
            val bitmap =
                DisplayUtil.getBitmapFromUrl(
                    getApplicationContext(),
                    it.image!!,
                    48,
                    true
                )
            bitmap?.let {
                builder.setLargeIcon(it)
            }
            val id = Channel.getUniqueNotificationId(context)
            mNotificationManager.notify(id, builder.build())
        }
    }

    /**
     * Same flow as showNewEmployeeRegister, but the back-stacked target is the word detail screen
     * for `word`. The contact given by userId provides only the large icon.
     */
    fun showWordOfTheDay(title: String, message: String, userId: Long, word: String) {
        val contact = DatabaseHelper.getContact(context, userId)
        contact?.let {
            val intent = Intent(context, WordDetailsActivity::class.java)
                .putExtra(AppWorkManager.BUNDLE_FOR_WORD, word)

            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addNextIntentWithParentStack(intent)
            val pendingIntent =
                stackBuilder.getPendingIntent(Channel.getUniqueNotificationId(), getIntentFlags())

            val builder =
                getNotificationBuilder(title, message, NOTIFICATION_CHANNEL, null, pendingIntent)
            val bitmap =
                DisplayUtil.getBitmapFromUrl(
                    getApplicationContext(),
                    it.image!!,
                    48,
                    true
                )
            bitmap?.let {
                builder.setLargeIcon(it)
            }

            val id = Channel.getUniqueNotificationId(context)
            mNotificationManager.notify(id, builder.build())
        }
    }

    /**
     * Needs no contact and sets no large icon; the word-based ID makes repeated milestones for one
     * word replace each other.
     */
    fun showClapMilestone(title: String, message: String, word: String) {
        val intent = Intent(context, WordDetailsActivity::class.java)
            .putExtra(AppWorkManager.BUNDLE_FOR_WORD, word)

        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntentWithParentStack(intent)
        val pendingIntent =
            stackBuilder.getPendingIntent(Channel.getUniqueNotificationId(), getIntentFlags())

        val builder =
            getNotificationBuilder(title, message, NOTIFICATION_CHANNEL, null, pendingIntent)
        val id = Channel.getClapMilestoneNotificationId(word)
        mNotificationManager.notify(id, builder.build())
    }

    /**
     * A notificationId of 0 means "assign a new one"; any other value replaces the notification
     * already posted under that ID. Without a meeting, tapping opens MainActivity with the
     * show-meetings action; with one, it opens that meeting's details.
     */
    fun showMeeting(
        title: String,
        message: String,
        notificationId: Int = 0,
        meeting: Meeting? = null
    ) {
        val builder = getNotificationBuilder(title, message, MEETING_CHANNEL)
        if (meeting == null) {
            val intent = Intent(getApplicationContext(), MainActivity::class.java)
            intent.action = ShortcutManager.ACTION_SHOW_MEETINGS
            builder.setContentIntent(getPendingIntent(intent, true))
        } else {
            val intent = Intent(getApplicationContext(), MeetingDetailActivity::class.java)
            intent.putExtra("extra.meeting_id", meeting.id)
            builder.setContentIntent(getPendingIntent(intent, true))
        }
        val id =
            if (notificationId == 0) Channel.getUniqueNotificationId(context) else notificationId
        mNotificationManager.notify(id, builder.build())
    }

    /**
     * Works like showMeeting, plus an "add hours" button when a meeting is given. The ID is
     * settled first because the button's intent must carry it.
     */
    fun addMeetingHours(
        title: String,
        message: String,
        notificationId: Int = 0,
        meeting: Meeting? = null
    ) {
        val builder = getNotificationBuilder(title, message, MEETING_CHANNEL)
        val notifyId =
            if (notificationId == 0) Channel.getUniqueNotificationId(context) else notificationId

        if (meeting == null) {
            val intent = Intent(getApplicationContext(), MainActivity::class.java)
            intent.action = ShortcutManager.ACTION_SHOW_MEETINGS
            builder.setContentIntent(getPendingIntent(intent, true))
        } else {
            val addHoursIntent = Intent(getApplicationContext(), AddTimeCardActivity::class.java)
            // The whole Meeting object travels in the extra, so the time card screen does not
            // reload it by ID.
            addHoursIntent.putExtra("EXTRA_MEETING_BUNDLE", meeting)
            addHoursIntent.putExtra(NotificationManager.EXTRA_NOTIFICATION_ID, notifyId)
            // From M, FLAG_ONE_SHOT lets the button fire once and FLAG_IMMUTABLE stops others from
            // changing the intent; older versions, which lack FLAG_IMMUTABLE, use
            // FLAG_UPDATE_CURRENT.
            val addHoursPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getActivity(
                    this,
                    Channel.getUniqueNotificationId(), addHoursIntent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getActivity(
                    this,
                    Channel.getUniqueNotificationId(), addHoursIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

            builder.addAction(
                androidx.core.app.NotificationCompat.Action(
                    R.drawable.ic_access_time_black_24dp,
                    getString(R.string.action_add_hours), addHoursPendingIntent
                )
            )

            val intent = Intent(getApplicationContext(), MeetingDetailActivity::class.java)
            intent.putExtra("extra.meeting_id", meeting.id)
            builder.setContentIntent(getPendingIntent(intent, true))
        }
        mNotificationManager.notify(notifyId, builder.build())
    }

    /**
     * PRIORITY_LOW and DEFAULT_LIGHTS act only below Android O; from O, the meeting channel's high
     * importance governs how the notification is shown.
     */
    fun showAddOrUpdateMeeting(title: String, message: String, meetingId: String) {
        val builder = getNotificationBuilder(title, message, MEETING_CHANNEL)
        builder.priority =
            androidx.core.app.NotificationCompat.PRIORITY_LOW
        builder.setDefaults(androidx.core.app.NotificationCompat.DEFAULT_LIGHTS)

        val intent = Intent(getApplicationContext(), MeetingDetailActivity::class.java)
        // A meetingId that is not a number gives 0, which the detail screen shows as not found.
        intent.putExtra("extra.meeting_id", meetingId.toLongOrNull() ?: 0L)
        builder.setContentIntent(getPendingIntent(intent, true))

        val id = Channel.getUniqueNotificationId(context)
        mNotificationManager.notify(id, builder.build())
    }

    /**
     * Posted on the timecard channel with a back stack above TimeOffDetailActivity and a fresh ID,
     * so several time-off updates can show at once.
     */
    fun showTimeOffNotification(title: String, message: String, timeOffId: Long) {
        val intent = Intent(context, TimeOffDetailActivity::class.java)
            .putExtra("extra.timeoff_id", timeOffId)

        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntentWithParentStack(intent)
        val pendingIntent =
            stackBuilder.getPendingIntent(Channel.getUniqueNotificationId(), getIntentFlags())

        val builder =
            getNotificationBuilder(title, message, TIMECARD_CHANNEL, null, pendingIntent)
        builder.priority =
            androidx.core.app.NotificationCompat.PRIORITY_LOW
        builder.setDefaults(androidx.core.app.NotificationCompat.DEFAULT_LIGHTS)

        val notificationId = Channel.getUniqueNotificationId(context)
        mNotificationManager.notify(notificationId, builder.build())
    }

    /**
     * Tapping leads to the meeting list in MainActivity, since the deleted meeting has no detail
     * screen to open.
     */
    fun showDeleteMeeting(title: String, message: String) {
        val builder = getNotificationBuilder(title, message, MEETING_CHANNEL)
        builder.priority =
            androidx.core.app.NotificationCompat.PRIORITY_LOW
        builder.setDefaults(androidx.core.app.NotificationCompat.DEFAULT_LIGHTS)

        val intent = Intent(getApplicationContext(), MainActivity::class.java)
        intent.action = ShortcutManager.ACTION_SHOW_MEETINGS
        builder.setContentIntent(getPendingIntent(intent, true))

        val id = Channel.getUniqueNotificationId(context)
        mNotificationManager.notify(id, builder.build())
    }

    /**
     * Uses a fixed ID, so repeated sync runs keep a single entry. Auto-cancel is on and the
     * notification is not made ongoing, so the user can swipe it away.
     */
    fun showAppSyncNotification() {
        val message = "Syncing app data"
        val title = getString(R.string.app_name)
        val builder = getNotificationBuilder(title, message, NOTIFICATION_CHANNEL)
        builder.priority =
            androidx.core.app.NotificationCompat.PRIORITY_LOW
        builder.setDefaults(androidx.core.app.NotificationCompat.DEFAULT_LIGHTS)

        mNotificationManager.notify(APP_SYNC_NOTIFICATION_ID, builder.build())
    }

    /**
     * Always uses ATTENDANCE_MESSAGE_NOTIFICATION_ID, so only the latest attendance message shows.
     */
    fun showAttendanceMessage(title: String, message: String) {
        val builder = getNotificationBuilder(title, message, ATTENDANCE_CHANNEL)
        mNotificationManager.notify(ATTENDANCE_MESSAGE_NOTIFICATION_ID, builder.build())
    }

    /**
     * Unlike showAttendanceMessage, each reminder gets its own ID and they stack.
     */
    fun showLeaveReminderMessage(title: String, message: String) {
        val builder = getNotificationBuilder(title, message, ATTENDANCE_CHANNEL)
        val notificationId = Channel.getUniqueNotificationId(context)
        mNotificationManager.notify(notificationId, builder.build())
    }

    /**
     * Posts under TIMECARD_NOTIFICATION_ID, so a newer reminder replaces the previous one.
     * addSnooze set to false leaves only the add-hours button.
     */
    fun showTimeCardReminderMessage(message: String, addSnooze: Boolean = true) {
        val title = getString(R.string.app_name)
        val builder = getNotificationBuilder(title, message, TIMECARD_CHANNEL)

        val addHours = Intent(this, TimeCardActionReceiver::class.java)
        addHours.action = "action_add_hours"
        // Request code 0 is shared with the snooze button; the two stay distinct because their
        // actions differ.
        val addHoursPendingIntent = PendingIntent.getBroadcast(this, 0, addHours, getIntentFlags())

        builder.addAction(
            androidx.core.app.NotificationCompat.Action(
                R.drawable.ic_edit,
                getString(R.string.action_add_hours), addHoursPendingIntent
            )
        )

        if (addSnooze) {
            val snoozeAddHours = Intent(this, TimeCardActionReceiver::class.java)
            snoozeAddHours.action = "action_snooze"
            val snoozePendingIntent =
                PendingIntent.getBroadcast(this, 0, snoozeAddHours, getIntentFlags())

            builder.addAction(
                androidx.core.app.NotificationCompat.Action(
                    R.drawable.ic_snooze_white_24dp,
                    getString(R.string.action_snooze), snoozePendingIntent
                )
            )
        }

        mNotificationManager.notify(TIMECARD_NOTIFICATION_ID, builder.build())
    }

    /**
     * Fixed EOM ID; the vote and not-now buttons share the receiver and request code 0 and are
     * told apart by action.
     */
    fun showEOMNominationReminderMessage(message: String) {
        val title = getString(R.string.title_eom)
        val builder = getNotificationBuilder(title, message, NOTIFICATION_CHANNEL)

        val voteNow = Intent(this, EOMNominationActionReceiver::class.java)
        voteNow.action = "action_vote_now"
        val voteNowPendingIntent = PendingIntent.getBroadcast(this, 0, voteNow, getIntentFlags())

        builder.addAction(
            androidx.core.app.NotificationCompat.Action(
                R.drawable.ic_edit,
                getString(R.string.action_vote_now), voteNowPendingIntent
            )
        )

        val notNow = Intent(this, EOMNominationActionReceiver::class.java)
        notNow.action = "action_not_now"
        val notNowPendingIntent =
            PendingIntent.getBroadcast(this, 0, notNow, getIntentFlags())

        builder.addAction(
            androidx.core.app.NotificationCompat.Action(
                R.drawable.ic_cancel_white_24dp,
                getString(R.string.action_not_now), notNowPendingIntent
            )
        )

        mNotificationManager.notify(EOM_NOMINATION_NOTIFICATION_ID, builder.build())
    }

    /**
     * Shares ATTENDANCE_NOTIFICATION_ID with showAttendanceMark, so each of the two replaces the
     * other when both are posted.
     */
    fun showAttendanceAdminReminder() {
        val title = getString(R.string.title_attendance_reminder)
        val message = "Please take a look at today's attendance report. "

        val intent = Intent(context, AttendanceReportActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val builder = getNotificationBuilder(title, message, ATTENDANCE_CHANNEL)
        builder.setContentIntent(getPendingIntent(intent))

        mNotificationManager.notify(ATTENDANCE_NOTIFICATION_ID, builder.build())
    }

    /**
     * Three buttons go to one receiver with request code 0; each needs its own action string, or
     * they would collapse into one PendingIntent and all three buttons would send the same action.
     */
    fun showAttendanceMark() {
        val title = getString(R.string.app_name)
        val message = getString(R.string.message_mark_attendance)
        val builder = getNotificationBuilder(title, message, ATTENDANCE_CHANNEL)

        val presentIntent = Intent(this, AttendanceActionReceiver::class.java)
        presentIntent.action = "action_mark_attendance_h"
        val attP = PendingIntent.getBroadcast(this, 0, presentIntent, getIntentFlags())

        builder.addAction(
            androidx.core.app.NotificationCompat.Action(
                R.drawable.ic_font_p, Attendance.P.value, attP
            )
        )

        val halfDayIntent = Intent(this, AttendanceActionReceiver::class.java)
        halfDayIntent.action = "action_mark_attendance_p"
        val attH = PendingIntent.getBroadcast(this, 0, halfDayIntent, getIntentFlags())

        builder.addAction(
            androidx.core.app.NotificationCompat.Action(
                R.drawable.ic_font_h, Attendance.H.value, attH
            )
        )

        val absentIntent = Intent(this, AttendanceActionReceiver::class.java)
        absentIntent.action = "action_mark_attendance_a"
        val attA = PendingIntent.getBroadcast(this, 0, absentIntent, getIntentFlags())

        builder.addAction(
            androidx.core.app.NotificationCompat.Action(
                R.drawable.ic_font_a, Attendance.A.value, attA
            )
        )

        mNotificationManager.notify(ATTENDANCE_NOTIFICATION_ID, builder.build())
    }

    /**
     * From M upward the flags are FLAG_UPDATE_CURRENT plus FLAG_IMMUTABLE; Android S and later
     * reject PendingIntents that declare neither mutability flag. Below M, FLAG_UPDATE_CURRENT
     * alone is used.
     */
    private fun getIntentFlags(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        else
            return PendingIntent.FLAG_UPDATE_CURRENT
    }

    /**
     * The user's own birthday gets the greeting and is not stored; another contact's birthday gets
     * a reminder with a send-message button, stored with the reminder title in saveId and the user
     * ID as JSON extras.
     */
    fun showBirthday(contact: Contact) {
        val contactId = contact.id
        val isMe = contactId == ProfileHelper.getUserId(context)
        var shouldSave = false
        var saveId = ""
        var saveMessage = ""

        if (isMe) {
            val title = "Happy Birthdays"
            val message = getString(R.string.message_birthday_wish)
            showMyBirthday(title, message, contact)
        } else {
            val title = "Birthday Reminder"
            val message = "It's ${contact.fullName}'s birthday today."
            shouldSave = true
            saveId = title
            saveMessage = message
            showOthersBirthday(title, message, contact)
        }

        // params is built in both cases but read only when shouldSave is true.
        val params = JSONObject()
        params.put("user_id", contact.id)

        if (shouldSave) {
            //Store Notification in Db
            val message =
                FCMNotification(
                    0, saveId, saveMessage, null, "com.torvevex.devcomm.action.BIRTHDAY",
                    params.toString(), 0, System.currentTimeMillis()
                )
            RepositoryFactory.getFCMNotificationRepository(getApplicationContext())
                .insert(message)
        }
    }

    /**
     * Needs a non-null contact.image. The background image becomes the big picture; the user's own
     * photo replaces the app logo as large icon only when the background loaded.
     */
    private fun showMyBirthday(title: String, message: String, contact: Contact) {
        val userBitmap =
            DisplayUtil.getBitmapFromUrl(
                context,
                contact.image!!,
                48,
                true
            )
        val backgroundBitmap =
            DisplayUtil.getBitmapFromUrl(context, ImageProvider.getInstance(context).getBirthdayImage())

        val builder = getNotificationBuilder(title, message, NOTIFICATION_CHANNEL, backgroundBitmap)
        if (backgroundBitmap != null) {
            builder.setLargeIcon(userBitmap)
        }
        mNotificationManager.notify(MY_BIRTHDAY_NOTIFICATION_ID, builder.build())
    }

    /**
     * Uses ID 10000 plus the contact ID, so each contact has one birthday slot and a second post
     * for the same person replaces the first.
     */
    private fun showOthersBirthday(title: String, message: String, contact: Contact) {
        val intent = Intent(context, ProfileActivity::class.java)
            .putExtra("extras.contact_id", contact.id)

        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntentWithParentStack(intent)
        val pendingIntent =
            stackBuilder.getPendingIntent(Channel.getUniqueNotificationId(), getIntentFlags())

        val builder = getNotificationBuilder(title, message, NOTIFICATION_CHANNEL, null, pendingIntent)
        builder.setLargeIcon(
                DisplayUtil.getBitmapFromUrl(
                        context,
                        contact.image!!,
                        48,
                        true
                )
        )
        val birthdayNotificationId = Channel.getBirthdayNotificationId(contact.id)

        val send = Intent(this, NotificationActionReceiver::class.java)
        send.action = "com.torvevex.devcomm.action.send_birthday_message"
        send.putExtra(EXTRA_NOTIFICATION_ID, birthdayNotificationId)
        send.putExtra("contact_id", contact.id)
        // Every contact's send intent has the same action, so the unique request code is what
        // keeps each notification's contact ID and notification ID extras from being overwritten
        // by the next one under FLAG_UPDATE_CURRENT.
        val sendPendingIntent =
                PendingIntent.getBroadcast(this, Channel.getUniqueNotificationId(), send, getIntentFlags())

        builder.addAction(
                androidx.core.app.NotificationCompat.Action(
                        R.drawable.ic_whatsapp_logo,
                        getString(R.string.action_send_message), sendPendingIntent
                )
        )

        mNotificationManager.notify(birthdayNotificationId, builder.build())
    }

    /**
     * Needs a non-null hireDate. Years are counted by calendar year only, ignoring month and day:
     * a hire late in one year counts as 1 early in the next. A count of 0 logs a warning and
     * returns without posting or storing anything.
     */
    fun showWorkAnniversary(contact: Contact) {
        val calendar = Calendar.getInstance()
        calendar.time = CalendarUtils.parse(contact.hireDate!!, CalendarUtils.yyyyMMddFormat)

        val current = Calendar.getInstance()
        val numberOfYear = current.get(Calendar.YEAR) - calendar.get(Calendar.YEAR)
        if (numberOfYear == 0) {
            Logger.w("Ignore Work Anniversary as ${contact.fullName} is new join.")
            return
        }

        val isMe = contact.id == ProfileHelper.getUserId(context)
        val title = "Work Anniversary"
        var message = ""
        var shouldSave = false

        if (isMe) {
            message = getString(R.string.message_work_anniversary_wish)
            showMyWorkAnniversary(title, message, numberOfYear)
        } else {
            // Picks the plural form: 1 gives "1 year", 3 gives "3 years".
            val numberOfYearPlural =
                if (numberOfYear == 1) "$numberOfYear year" else "$numberOfYear years"
            message = "${contact.fullName} has just completed $numberOfYearPlural in service."
            shouldSave = true
            showOthersWorkAnniversary(title, message, contact)
        }

        val params = JSONObject()
        params.put("user_id", contact.id)

        if (shouldSave) {
            //Store Notification in Db
            val notification =
                FCMNotification(
                    0, title, message, null, "com.torvevex.devcomm.action.WORK_ANNIVERSARY",
                    params.toString(), 0, System.currentTimeMillis()
                )
            RepositoryFactory.getFCMNotificationRepository(getApplicationContext())
                .insert(notification)
        }
    }

    /**
     * The large icon is a badge showing the year count with 5 dp padding on each side, drawn in
     * the primary colour with white text and turned into a bitmap. It posts under the fixed
     * MY_WORK_ANNIVERSARY_NOTIFICATION_ID.
     */
    private fun showMyWorkAnniversary(title: String, message: String, year: Int) {

        val backgroundBitmap =
            DisplayUtil.getBitmapFromUrl(context, ImageProvider.getInstance(context).getWorkAnniversaryImage())
        val dpFactor = DisplayUtil.dpToPixel(context, 5f)
        val badge = BadgeDrawable.Builder()
            .type(1)
            .number(year)
            .padding(dpFactor, dpFactor, dpFactor, dpFactor, 0f)
            .badgeColor(getColorRes(context, R.color.colorPrimary))
            .textColor(getColorRes(context, R.color.white))
            .build()

        val builder =
            getNotificationBuilder(title, message, NOTIFICATION_CHANNEL, backgroundBitmap)
        builder.setLargeIcon(DisplayUtil.getBitmapFromDrawable(badge))
        mNotificationManager.notify(MY_WORK_ANNIVERSARY_NOTIFICATION_ID, builder.build())
    }

    /**
     * Mirrors showOthersBirthday with base ID 20000 and the work-anniversary send action; needs a
     * non-null contact.image.
     */
    private fun showOthersWorkAnniversary(title: String, message: String, contact: Contact) {
        val intent = Intent(context, ProfileActivity::class.java)
            .putExtra("extras.contact_id", contact.id)

        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntentWithParentStack(intent)
        val pendingIntent =
            stackBuilder.getPendingIntent(Channel.getUniqueNotificationId(), getIntentFlags())

        val builder = getNotificationBuilder(title, message, NOTIFICATION_CHANNEL, null, pendingIntent)
        builder.setLargeIcon(
                DisplayUtil.getBitmapFromUrl(
                        context,
                        contact.image!!,
                        48,
                        true
                )
        )

        val anniversaryNotificationId = Channel.getAnniversaryNotificationId(contact.id)

        val send = Intent(this, NotificationActionReceiver::class.java)
        send.action = "com.torvevex.devcomm.action.send_work_anniversary_message"
        send.putExtra(EXTRA_NOTIFICATION_ID, anniversaryNotificationId)
        send.putExtra("contact_id", contact.id)
        val sendPendingIntent =
                PendingIntent.getBroadcast(this, Channel.getUniqueNotificationId(), send, getIntentFlags())

        builder.addAction(
                androidx.core.app.NotificationCompat.Action(
                        R.drawable.ic_whatsapp_logo,
                        getString(R.string.action_send_message), sendPendingIntent
                )
        )

        mNotificationManager.notify(anniversaryNotificationId, builder.build())
    }

    /**
     * Every notification starts here: app logo as large icon, MainActivity as tap target,
     * auto-cancel and high priority, sound for pre-O devices. A given pendingIntent replaces the
     * default tap target. A non-null bitmap gives BigPictureStyle; otherwise BigTextStyle expands
     * the full message.
     */
    private fun getNotificationBuilder(
        title: String,
        message: String,
        pushChannel: String,
        largeImageBitmap: Bitmap? = null,
        pendingIntent: PendingIntent? = null
    ): androidx.core.app.NotificationCompat.Builder {
        val sound = soundUri
        val builder =
            androidx.core.app.NotificationCompat.Builder(context, pushChannel)
                .setSmallIcon(notificationIcon)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(ContextCompat.getColor(context, R.color.colorSecondaryDark))
                .setAutoCancel(true)
                .setColorized(true).setShowWhen(true)
                .setLargeIcon(appLogoAsDrawable)
                .setContentIntent(getDefaultContentIntent())
                .setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH)
                .setSound(sound)

        pendingIntent?.let {
            builder.setContentIntent(it)
        }

        if (largeImageBitmap != null) {
            builder.setStyle(
                androidx.core.app.NotificationCompat.BigPictureStyle().bigPicture(
                    largeImageBitmap
                )
            )
        } else {
            builder.setStyle(androidx.core.app.NotificationCompat.BigTextStyle().bigText(message))
        }
        return builder
    }

    /**
     * Uses request code 0, so every default tap shares one PendingIntent to MainActivity.
     */
    private fun getDefaultContentIntent(): PendingIntent {
        val intent = Intent(getApplicationContext(), MainActivity::class.java)
        return getPendingIntent(intent)
    }

    /**
     * Adds CLEAR_TOP and SINGLE_TOP to the caller's own Intent object. With code 0 and
     * FLAG_UPDATE_CURRENT, a later call with a matching Intent (same component, action and data;
     * extras are not compared) updates the extras of notifications already shown. uniqueReqCode
     * set to true avoids that by using a nanoTime-based code.
     */
    private fun getPendingIntent(intent: Intent, uniqueReqCode: Boolean = false): PendingIntent {
        val code = if (uniqueReqCode) Channel.getUniqueNotificationId() else 0
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        return PendingIntent.getActivity(context, code, intent, getIntentFlags())
    }

    /**
     * Turns the round launcher mipmap into a bitmap for the default large icon; the !! throws if
     * the drawable cannot be loaded.
     */
    private val appLogoAsDrawable: Bitmap?
        get() {
            val androidDrawable = ContextCompat.getDrawable(this, R.mipmap.ic_launcher_round)
            return DisplayUtil.getBitmapFromDrawable(androidDrawable!!)
        }

    private val notificationIcon: Int
        get() {
            // From Lollipop, the status bar icon is drawn from its alpha channel only, so a
            // dedicated status icon is used there and the launcher icon only on older versions.
            val useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            return if (useWhiteIcon) R.drawable.ic_stat_notification else R.mipmap.ic_launcher_round
        }

    /**
     * Instance counterparts of the companion's clearAll and cancel, acting through the manager
     * held by this object.
     */
    fun clearAll() {
        mNotificationManager.cancelAll()
    }

    fun cancel(notificationId: Int) {
        mNotificationManager.cancel(notificationId)
    }
}
