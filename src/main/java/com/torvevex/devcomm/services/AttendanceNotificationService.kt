/*
 * Runs as a queued background job that tries to mark the user present and then, if no attendance
 * is stored, shows the mark-attendance notification. handleWork wraps this in widget progress
 * updates and posts an attendance sync event at the end.
 */
package com.torvevex.devcomm.services

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.app.JobIntentService
import com.torvevex.devcomm.constants.Attendance
import com.torvevex.devcomm.data.preferences.AttendanceHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.tools.NotificationManager
import org.greenrobot.eventbus.EventBus

class AttendanceNotificationService : BaseJobIntentService() {

    companion object {
        fun startService(context: Context) {
            val intent = Intent()
            JobIntentService.enqueueWork(
                context,
                AttendanceNotificationService::class.java,
                ServiceId.JOB_ID_ATTENDANCE_NOTIFICATION,
                intent
            )
        }
    }

    override fun handleWork(context: Context) {
        val file_location = SettingPref.getGoogleSheetAccount(context)
        // Unlike AttendanceAdminService, this switches progress on before the account check, so
        // progress is set and reset even when no account is stored.
        AttendanceService.updateWidgetProgressStatus(context, true)
        if (file_location != null) {
            handleAttendanceWork(context)
        }

        AttendanceService.updateWidgetProgressStatus(context, false)

        // sync attendance panel if open
        EventBus.getDefault().post(AppSyncEvent(EVENT_ATTENDANCE_SYNC))
    }

    /**
     * Marks the user present and shows a reminder if attendance is still not stored.
     */
    private fun handleAttendanceWork(context: Context) {
        try {
            // Errors are only printed, so the stored-attendance check below runs whether marking
            // succeeded or failed.
            AttendanceService.markAttendance(context, Attendance.P, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val attendance = AttendanceHelper.getAttendance(context)
        if (TextUtils.isEmpty(attendance)) {
            NotificationManager(context).showAttendanceMark()
        }
    }
}
