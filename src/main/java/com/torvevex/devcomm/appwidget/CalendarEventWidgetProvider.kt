/*
 * Drives a widget that lists calendar events and reacts to taps on the list and on the widget
 * body. setupRemoteView builds each instance's views from four parts. These are a date header, a
 * list filled by CalendarEventWidgetService, a broadcast template that the list rows complete, and
 * a broadcast that opens the app. onUpdate and refresh both call it once per widget id. Taps come
 * back to onReceive, which opens an album link through ChromeIntent, a contact's profile, or the
 * splash screen, depending on the action and extras.
 */
package com.torvevex.devcomm.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import com.torvevex.customtabs.chrome.ChromeIntent
import com.torvevex.devcomm.R
import com.torvevex.devcomm.appwidget.data_provider.CalendarEventWidgetService
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.view.activity.ProfileActivity
import com.torvevex.devcomm.view.activity.SplashActivity

class CalendarEventWidgetProvider : AppWidgetProvider() {

    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        when (intent?.action) {
            CLICK_ACTION -> {
                // These extras come from a row's fill-in intent merged into the template. An album
                // link takes precedence over a user id. A missing id reads as 0 and, like a blank
                // link, leads to no action.
                val albumImageUrl = intent.getStringExtra(EXTRA_ALBUM_LINK)
                val userId = intent.getLongExtra(EXTRA_USER_ID, 0L)
                if (!albumImageUrl.isNullOrBlank()) {
                    ChromeIntent.Builder(context)
                        .launchFromBackground()
                        .launchUrl(albumImageUrl)
                } else if (userId > 0) {
                    val extras = Bundle()
                    extras.putLong("extras.contact_id", userId)
                    val intent = Intent(context, ProfileActivity::class.java)
                    intent.putExtras(extras)
                    // Starting an activity from a broadcast receiver's context needs
                    // FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK makes the profile the only activity in
                    // its task.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    context.startActivity(intent)
                }
            }
            OPEN_APP_ACTION -> {
                val intent = Intent(context, SplashActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                context.startActivity(intent)
            }
        }
    }

    /**
     * Each id gets its own views because the adapter and click intents carry that widget's id.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            val remoteViews = setupRemoteView(context, appWidgetId)
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    companion object {

        const val CLICK_ACTION = "com.torvevex.devcomm.appwidget.CalendarEventWidgetProvider.action_click"

        const val OPEN_APP_ACTION = "com.torvevex.devcomm.appwidget.CalendarEventWidgetProvider.action_app_open"

        const val EXTRA_ALBUM_LINK = "com.torvevex.devcomm.appwidget.CalendarEventWidgetProvider.extra.album_link"

        const val EXTRA_USER_ID = "com.torvevex.devcomm.appwidget.CalendarEventWidgetProvider.extra.user_id"

        const val EXTRA_ACTION_PROFILE = "extra.action_profile"

        const val EXTRA_ACTION_ALBUM = "extra.action_album"

        /**
         * Redraws every placed instance outside the system update cycle. With no instances placed,
         * the loop does nothing.
         */
        fun refresh(context: Context) {
            val name = ComponentName(context, CalendarEventWidgetProvider::class.java)
            val appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(name)
            for (appWidgetId in appWidgetIds) {
                val remoteViews = setupRemoteView(context, appWidgetId)
                AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews)
            }
        }

        private fun setupRemoteView(
            context: Context,
            appWidgetId: Int
        ): RemoteViews {

            val remoteViews = RemoteViews(context.packageName, R.layout.app_widget_calendar_events)
            // The header shows the weekday name, the month name and the two-digit day of the
            // month.
            remoteViews.setTextViewText(R.id.txt_today_date, CalendarUtils.format("EEEE, MMMM dd"))

            // Set on adapter, which will fill list
            val intent = Intent(context, CalendarEventWidgetService::class.java)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // Extras are ignored when the system compares intents. Encoding the whole intent, id
            // included, into its data therefore keeps each widget's adapter intent distinct.
            intent.data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME))
            remoteViews.setRemoteAdapter(R.id.calendar_event_list, intent)

            // Set on item click
            val clickIntent = Intent(context, CalendarEventWidgetProvider::class.java)
            clickIntent.action = CLICK_ACTION
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // Makes this PendingIntent unique per widget even though the request code is always 0.
            // FLAG_UPDATE_CURRENT refreshes its extras when it is rebuilt; it stays mutable, as a template
            // must be for the rows' fill-in intents to reach it.
            clickIntent.data = Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME))
            val clickPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getBroadcast(
                    context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
            } else {
                PendingIntent.getBroadcast(
                    context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
            // Rows cannot hold their own PendingIntents. Each row supplies a fill-in intent with
            // the album or user extras, and that intent completes this template.
            remoteViews.setPendingIntentTemplate(R.id.calendar_event_list, clickPendingIntent)

            // Set On widget click
            val openAppIntent = Intent(context, CalendarEventWidgetProvider::class.java)
            openAppIntent.action = OPEN_APP_ACTION
            // This broadcast has no data and a different action from the row template, so it stays
            // a separate PendingIntent despite the shared request code 0.
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getBroadcast(
                    context, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getBroadcast(
                    context, 0, openAppIntent, 0
                )
            }
            // Tapping the widget's root layout sends OPEN_APP_ACTION back to this provider, which
            // opens the splash screen.
            remoteViews.setOnClickPendingIntent(R.id.widgetCalendarEventLyt, pendingIntent)
            return remoteViews
        }
    }
}
