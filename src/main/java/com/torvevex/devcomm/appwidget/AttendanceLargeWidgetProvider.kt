/*
 * Renders a home-screen widget with three attendance choices and turns taps on them into
 * attendance requests. The system calls onUpdate, which redraws the widget from locally stored
 * attendance state. When the device is online and signed in with a sheet account, onUpdate also
 * clears that state and starts a sync. Each tap comes back to this provider as a broadcast whose
 * action names the choice, and onReceive hands it to handleWidgetClick. handleWidgetClick checks
 * network, login, sheet account and weekday before markAttendance starts the update service.
 * setWidget is the single place that builds and pushes the views, reading the in-progress flag and
 * stored value kept by AttendanceHelper.
 */
package com.torvevex.devcomm.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.Attendance
import com.torvevex.devcomm.data.preferences.AttendanceHelper
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.services.AttendanceService
import com.torvevex.devcomm.utils.view.getColorRes
import com.torvevex.networklib.utils.NetworkUtils
import com.orhanobut.logger.Logger
import java.util.Calendar

class AttendanceLargeWidgetProvider : AppWidgetProvider() {

    /**
     * setWidget pushes one view set to every instance of this provider through its ComponentName,
     * so the loop repeats the same redraw once per id. The status refresh then runs once per
     * update, not once per id.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            setWidget(context)
        }
        refreshAttendanceStatus(context)
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // super is called first so the base class still dispatches standard widget broadcasts such
        // as updates. The custom actions are handled by the when, and any other action is ignored.
        super.onReceive(context, intent)
        when (intent?.action) {
            ACTION_P_CLICK -> handleWidgetClick(context, Attendance.P)
            ACTION_H_CLICK -> handleWidgetClick(context, Attendance.H)
            ACTION_A_CLICK -> handleWidgetClick(context, Attendance.A)
        }
    }

    companion object {
        /**
         * These action strings are how one provider tells the three buttons apart. All the click
         * PendingIntents share request code 0, so the action is what keeps their broadcasts
         * distinct.
         */
        const val ACTION_P_CLICK = "com.torvevex.devcomm.appwidget.AttendanceLargeWidgetProvider.action_click_P"
        const val ACTION_H_CLICK = "com.torvevex.devcomm.appwidget.AttendanceLargeWidgetProvider.action_click_A"
        const val ACTION_A_CLICK = "com.torvevex.devcomm.appwidget.AttendanceLargeWidgetProvider.action_click_H"

        /**
         * Checks run in a fixed order and stop at the first failure with a message: network, then
         * login, then a connected sheet account. The weekday decides whether to mark only after
         * all three pass.
         */
        fun handleWidgetClick(context: Context, attendance: Attendance) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                AttendanceBaseWidgetProvider.showMessage(context, context.getString(R.string.error_network_error))
            } else if (!AuthPref.isLoggedIn(context)) {
                AttendanceBaseWidgetProvider.showMessage(context, R.string.error_google_sheet_no_login)
            } else if (SettingPref.getGoogleSheetAccount(context) == null) {
                AttendanceBaseWidgetProvider.showMessage(context, R.string.error_google_sheet_not_connected)
            } else {
                val calendar = Calendar.getInstance()
                // A Saturday on day 1 to 7 is the month's first Saturday and counts as a workday.
                // For example, a Saturday on the 5th marks attendance, while a Saturday on the
                // 12th or any Sunday gets the weekend message.
                if (Calendar.SATURDAY == calendar.get(Calendar.DAY_OF_WEEK)
                    && calendar.get(Calendar.DATE) <= 7) {
                    Logger.e("Its First Saturday, Please mark attendance")
                    markAttendance(context, attendance)
                } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                    || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                ) {
                    Logger.e("Its Weekend, No need to mark attendance")
                    AttendanceBaseWidgetProvider.showMessage(context, "Relax buddy, Its weekend. No need to mark attendance.")
                } else {
                    markAttendance(context, attendance)
                }
            }
        }

        /**
         * A stored attendance value blocks a new request and is shown back to the user instead, so
         * the service starts only when nothing is stored. The analytics event is logged in both
         * cases.
         */
        private fun markAttendance(context: Context, attendance: Attendance) {
            FirebaseAnalyticsManager(context).logEventWithUserInfo("action_attendance_widget_click")
            val markedAttendance = AttendanceHelper.getAttendance(context)
            if (markedAttendance == null) {
                AttendanceService.startUpdateService(context, attendance, true, true)
            } else {
                AttendanceBaseWidgetProvider.showMessage(context, "Your attendance is already marked as $markedAttendance")
            }
        }

        /**
         * Clearing the stored value before the sync starts means the widget stops showing the
         * previous status. If any of the three checks fails, nothing is cleared and no sync is
         * started.
         */
        fun refreshAttendanceStatus(context: Context) {
            if (NetworkUtils.isNetworkAvailable(context)
                && AuthPref.isLoggedIn(context)
                && SettingPref.getGoogleSheetAccount(context) != null) {
                AttendanceHelper.clearAttendance(context)
                AttendanceService.startSyncService(context)
            }
        }

        /**
         * Builds the whole view from scratch: all stamps hidden, all labels grey, then either the
         * progress bars or the labels shown. Every view's state is set explicitly, so the result
         * does not depend on the layout's defaults.
         */
        fun setWidget(context: Context) {
            val appWidgetView: RemoteViews = RemoteViews(context.packageName,
                    R.layout.app_widget_attendance_large)
            setViewVisibility(appWidgetView, View.INVISIBLE,
                    R.id.stAttendanceA, R.id.stAttendanceH, R.id.stAttendanceP)
            appWidgetView.setTextColor(R.id.txtAttendanceP, getColorRes(context, R.color.grey_600))
            appWidgetView.setTextColor(R.id.txtAttendanceH, getColorRes(context, R.color.grey_600))
            appWidgetView.setTextColor(R.id.txtAttendanceA, getColorRes(context, R.color.grey_600))
            if (AttendanceHelper.isAttendanceInProgress(context)) {
                setViewVisibility(appWidgetView, View.VISIBLE,
                    R.id.pbAttendanceA, R.id.pbAttendanceH, R.id.pbAttendanceP)
                setViewVisibility(appWidgetView, View.INVISIBLE,
                    R.id.txtAttendanceA, R.id.txtAttendanceH, R.id.txtAttendanceP)
            } else {
                setViewVisibility(appWidgetView, View.INVISIBLE,
                    R.id.pbAttendanceA, R.id.pbAttendanceH, R.id.pbAttendanceP)
                setViewVisibility(appWidgetView, View.VISIBLE,
                    R.id.txtAttendanceA, R.id.txtAttendanceH, R.id.txtAttendanceP)
                val attendance = AttendanceHelper.getAttendance(context)
                // The stored string is compared with the enum names. For example, a stored "H"
                // shows the H stamp and turns its label orange. Null, empty or any unmatched
                // string leaves all three labels grey and unstamped.
                if (attendance != null && attendance != "") {
                    if (attendance == Attendance.P.name) {
                        appWidgetView.setViewVisibility(R.id.stAttendanceP, View.VISIBLE)
                        appWidgetView.setTextColor(R.id.txtAttendanceP, getColorRes(context, R.color.green_500))
                    } else if (attendance == Attendance.H.name) {
                        appWidgetView.setViewVisibility(R.id.stAttendanceH, View.VISIBLE)
                        appWidgetView.setTextColor(R.id.txtAttendanceH, getColorRes(context, R.color.orange_500))
                    } else if (attendance == Attendance.A.name) {
                        appWidgetView.setViewVisibility(R.id.stAttendanceA, View.VISIBLE)
                        appWidgetView.setTextColor(R.id.txtAttendanceA, getColorRes(context, R.color.red_500))
                    }
                }
            }
            setClickListener(context, appWidgetView, R.id.txtAttendanceP, ACTION_P_CLICK)
            setClickListener(context, appWidgetView, R.id.txtAttendanceH, ACTION_H_CLICK)
            setClickListener(context, appWidgetView, R.id.txtAttendanceA, ACTION_A_CLICK)
            // Updating by ComponentName replaces the views of every placed instance of this widget
            // at once.
            val name = ComponentName(context, AttendanceLargeWidgetProvider::class.java)
            val appWidgetManager = AppWidgetManager.getInstance(context)
            appWidgetManager.updateAppWidget(name, appWidgetView)
        }

        private fun setViewVisibility(
            appWidgetView: RemoteViews, visibility: Int, vararg viewIds: Int) {
            for (viewId in viewIds) {
                appWidgetView.setViewVisibility(viewId, visibility)
            }
        }

        private fun setClickListener(
            context: Context, appWidgetView: RemoteViews, imageViewId: Int, action: String) {
            val intent = Intent(context, AttendanceLargeWidgetProvider::class.java)
            intent.action = action
            // FLAG_IMMUTABLE exists from API 23, so older versions pass no flags.
            val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getBroadcast(
                    context, 0, intent, PendingIntent.FLAG_IMMUTABLE
                )
            } else {
                PendingIntent.getBroadcast(
                    context, 0, intent, 0
                )
            }
            appWidgetView.setOnClickPendingIntent(imageViewId, pendingIntent)
        }
    }
}
