/*
 * Handles the attendance alarm by recording the firing and calling the attendance trigger, then
 * acting only on a working day. It then chooses between three outcomes: an admin reminder, an
 * offline mark-attendance notification, or enqueuing AttendanceNotificationService to mark
 * attendance in the background. Attendance that is already stored ends the flow with only a log
 * line.
 */
package com.torvevex.devcomm.receiver.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.torvevex.devcomm.data.preferences.AlarmManagerHelper
import com.torvevex.devcomm.data.preferences.AttendanceHelper
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.services.AttendanceNotificationService
import com.torvevex.devcomm.tools.AlarmEventManager
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.networklib.utils.NetworkUtils
import com.orhanobut.logger.Logger

class AttendanceAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        AlarmManagerHelper.setAlarmFired(context, AttendanceAlarmReceiver::class.java)
        AlarmEventManager.triggerAttendanceAlarmManager(context)
        Logger.e("AttendanceAlarmReceiver fired")
        if (AttendanceHelper.isWorkingDayToday(context)) {
            markAttendance(context)
        }
    }

    /**
     * Nothing is marked or shown unless the attendance reminder is on, a sheet account is stored and
     * the office check passes.
     */
    private fun markAttendance(context: Context) {
        val file_location = SettingPref.getGoogleSheetAccount(context)
        if (SettingPref.getAttendanceReminder(context) && !TextUtils.isEmpty(file_location) && ProfileHelper.fromBarodaOffice(context)) {
            // don't mark for Admin
            when {
                // The first matching branch wins, so the user matched by this check gets the admin
                // reminder even when no attendance is stored.
                ProfileHelper.amISanjyVyas(context) -> NotificationManager(context).showAttendanceAdminReminder()

                // not admin. Normal user
                TextUtils.isEmpty(AttendanceHelper.getAttendance(context)) -> if (!NetworkUtils.isNetworkAvailable(context)) {
                    // if no net connection, show notification
                    NotificationManager(context).showAttendanceMark()
                } else {
                    // When the device is online and no attendance is stored, the work goes to
                    // AttendanceNotificationService. That service tries to mark present and
                    // notifies only if attendance is still empty afterwards.
                    AttendanceNotificationService.startService(context)
                }

                // attendance is marked
                else -> Logger.e("Attendance is already marked. No need to show notification.")
            }
        }
    }
}
