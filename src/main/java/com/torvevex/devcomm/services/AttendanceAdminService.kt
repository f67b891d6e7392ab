/*
 * Runs as a queued background job that reads the attendance Google Sheet, maps its rows by
 * attendance status and stores how many are marked present. startService enqueues the flags as
 * intent extras. handleWork wraps the read in widget progress updates and posts an attendance sync
 * event at the end. The companion read and parse functions can also be called directly and report
 * failure by throwing RuntimeException.
 */
package com.torvevex.devcomm.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.torvevex.devcomm.R
import com.torvevex.devcomm.constants.Attendance
import com.torvevex.devcomm.data.preferences.AttendanceHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.tools.GoogleSheetManager
import com.torvevex.devcomm.utils.AttendanceUtil
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

class AttendanceAdminService : BaseJobIntentService() {

    companion object {
        const val EXTRA_FETCH_ONLY = "com.sheet.fetch_only"
        const val EXTRA_SHOW_ERROR = "com.sheet.show_error"

        /**
         * showError defaults to true. Both flags travel as intent extras, and every job shares the
         * single JOB_ID_ATTENDANCE_ADMIN id.
         */
        fun startService(
            context: Context,
            fetchOnly: Boolean,
            showError: Boolean = true
        ) {
            val intent = Intent()
            intent.putExtra(EXTRA_FETCH_ONLY, fetchOnly)
            intent.putExtra(EXTRA_SHOW_ERROR, showError)

            JobIntentService.enqueueWork(context, AttendanceAdminService::class.java, ServiceId.JOB_ID_ATTENDANCE_ADMIN, intent)
        }


        fun readRawAttendance(context: Context): List<List<Any>> {
            return GoogleSheetManager(context).readFromSheet()
        }


        @Throws(RuntimeException::class)
        fun parseAttendance(context: Context, list: List<List<Any>>?): HashMap<String, List<String>> {
            // The list must be non-null. A result of -1 means no column matched the date, and that
            // case becomes an exception rather than an empty map.
            val columnIndex = AttendanceUtil.getDateColumnIndex(list!!)
            if (columnIndex == -1)
                throw RuntimeException("Failed to lookup date in Sheet.")
            return HashMap(AttendanceUtil.getAttendanceMap(context, list, columnIndex))
        }


        @Throws(RuntimeException::class)
        fun readAttendance(context: Context): HashMap<String, List<String>> {
            // Any runtime failure from reading or parsing is rethrown carrying its message and cause.
            try {
                val list = readRawAttendance(context)
                return parseAttendance(context, list)
            } catch (e: RuntimeException) {
                throw RuntimeException(e.message, e)
            }
        }
    }


    /**
     * Progress is switched on only when an account is stored. However, it is reset and the sync
     * event is posted on every run, so an open attendance panel refreshes even when nothing was
     * read.
     */
    override fun handleWork(context: Context) {
        val file_location = SettingPref.getGoogleSheetAccount(context)
        if (file_location != null) {
            AttendanceService.updateWidgetProgressStatus(context, true)
            handleAttendanceWork(context)
        }

        AttendanceService.updateWidgetProgressStatus(context, false)

        // sync attendance panel if open
        EventBus.getDefault().post(AppSyncEvent(EVENT_ATTENDANCE_SYNC))
    }

    /**
     * Reads the Google Sheet and stores the number of employees marked present.
     */
    private fun handleAttendanceWork(context: Context) {
        val intent = mIntent
        // Without an intent, errors stay hidden. With an intent that lacks the extra, they are
        // shown, because the extra defaults to true.
        var showError = false
        if (intent != null) {
            val fetchOnly = intent.getBooleanExtra(EXTRA_FETCH_ONLY, true)
            showError = intent.getBooleanExtra(EXTRA_SHOW_ERROR, true)
        }
        try {
            val attendanceMap = readAttendance(context)
            val attendanceP = attendanceMap[Attendance.P.name]
            // A missing P key stores 0 instead of leaving the old count in place, while a P list
            // of twelve names stores 12.
            if (attendanceP == null) {
                AttendanceHelper.setAttendancePresentCount(context, 0)
            } else {
                AttendanceHelper.setAttendancePresentCount(context, attendanceP.size)
            }
        } catch (e: Exception) {
            // Any failure, including a rethrown read or parse error, leaves the stored count
            // unchanged and becomes a message. The exception's text is used when it carries no
            // message.
            showMessage(context, showError, context.getString(R.string.app_name), e.message ?: e.toString())
        }
    }

    private fun showMessage(context: Context, showError: Boolean, title: String, message: String) {
        if (showError) {
            BaseJobIntentService.showMessage(context, message)
        }
    }
}
