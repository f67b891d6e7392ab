/*
 * Handles button taps on the attendance reminder notification and turns each action string into
 * either an attendance update or a snooze. onReceive dispatches on the intent action, and the
 * three mark actions go through markAttendance, which checks the network and the stored sheet
 * account before starting AttendanceService. Both paths log the same analytics event with the user
 * id. The notification is cancelled only after a mark has been handed to the service or a snooze
 * has been scheduled.
 */
package com.torvevex.devcomm.receiver.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.Attendance
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.firebase.analytics.FirebaseAnalyticsManager
import com.torvevex.devcomm.services.AttendanceService
import com.torvevex.devcomm.services.BaseJobIntentService
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.workmanager.AppWorkManager
import com.torvevex.networklib.utils.NetworkUtils

class AttendanceActionReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "AttendanceActionReceiver"

        // The H and P constants hold each other's suffix as their value.
        const val ACTION_MARK_ATTENDANCE_A = "action_mark_attendance_a"
        const val ACTION_MARK_ATTENDANCE_H = "action_mark_attendance_p"
        const val ACTION_MARK_ATTENDANCE_P = "action_mark_attendance_h"
        const val ACTION_SNOOZE = "action_snooze"

    }

    /**
     * An empty, null or unmatched action does nothing here: no analytics event is logged and the
     * notification stays posted.
     */
    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action

        if(TextUtils.isEmpty(action))
            return

        when (action){
            ACTION_MARK_ATTENDANCE_H -> markAttendance(context, Attendance.H)
            ACTION_MARK_ATTENDANCE_P -> markAttendance(context, Attendance.P)
            ACTION_MARK_ATTENDANCE_A -> markAttendance(context, Attendance.A)
            // Snooze logs analytics first, then schedules attendance work, shows the snooze
            // message and removes the notification.
            ACTION_SNOOZE -> {

                val params = Bundle()
                params.putLong("user_id", ProfileHelper.getUserId(context))
                params.putBoolean("action_snooze", true)
                FirebaseAnalyticsManager(context).logEvent("action_attendance_notification_click", params)

                val workManager = AppWorkManager()
                workManager.startAttendanceWork()

                BaseJobIntentService.showMessage(context, context.getString(R.string.message_snooze_5_mins))

                NotificationManager.Channel_2.cancel(context, NotificationManager.ATTENDANCE_NOTIFICATION_ID)
            }

        }
    }

    /**
     * The action_mark key is set only when the network is up. It is true if a sheet account is
     * stored and the update service was started, and false otherwise. An offline tap logs the
     * event without that key. The notification is cancelled only in the true case, so offline or
     * unconnected taps leave it posted.
     */
    private fun markAttendance(context : Context, attendance : Attendance){
        val params = Bundle()
        params.putLong("user_id", ProfileHelper.getUserId(context))

        var markAttendance = false
        if(!NetworkUtils.isNetworkAvailable(context)) {
            BaseJobIntentService.showMessage(context, context.getString(R.string.error_network_error))
        } else {
            val userPrefModel = SettingPref.getGoogleSheetAccount(context)

            if(userPrefModel == null){
                BaseJobIntentService.showMessage(context, context.getString(R.string.message_attendace_sheet_not_connected))

                params.putBoolean("action_mark", false)

            } else {
                params.putBoolean("action_mark", true)

                AttendanceService.startUpdateService(context, attendance, true,true)

                markAttendance = true
            }

        }

        FirebaseAnalyticsManager(context).logEvent("action_attendance_notification_click", params)

        if(markAttendance)
            NotificationManager.Channel_2.cancel(context, NotificationManager.ATTENDANCE_NOTIFICATION_ID)
    }
}
