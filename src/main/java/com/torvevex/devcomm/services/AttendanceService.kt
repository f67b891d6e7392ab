/*
 * Marks or fetches the current user's attendance in a Google Sheet as queued background work, and
 * keeps the home-screen widget and local attendance preferences in step. Callers enqueue through
 * the companion starters, which pack the mode into Intent extras. handleWork reads those extras
 * back from mIntent, runs markAttendance, and turns its count or exception into a toast or
 * notification. The widget progress flag is raised before the sheet work and cleared afterwards,
 * and an attendance sync event is posted whether or not an account is configured.
 */
package com.torvevex.devcomm.services

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.app.JobIntentService
import com.torvevex.devcomm.R
import com.torvevex.devcomm.appwidget.AttendanceBaseWidgetProvider
import com.torvevex.devcomm.constants.Attendance
import com.torvevex.devcomm.data.preferences.AttendanceHelper
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.tools.GoogleSheetManager
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.utils.AttendanceUtil
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus

class AttendanceService : BaseJobIntentService() {

    override fun handleWork(context: Context) {
        // Without a sheet account the sheet is never touched, but the progress flag is still reset
        // and the sync event is still posted.
        if (SettingPref.getGoogleSheetAccount(context) != null) {
            updateWidgetProgressStatus(context, true)
            handleAttendanceWork(context)
        }
        // handleAttendanceWork catches every Exception from markAttendance, so this reset is also
        // reached after a failed write.
        updateWidgetProgressStatus(context, false)
        EventBus.getDefault().post(AppSyncEvent(EVENT_ATTENDANCE_SYNC))
    }

    private fun handleAttendanceWork(context: Context) {
        // These defaults apply only when mIntent is null: a silent fetch that shows no messages.
        var attendance = Attendance.P
        var fetchOnly = true
        var showError = false
        var showNotification = false
        if (mIntent != null) {
            // Missing boolean extras fall back to these defaults. Both starters always put the
            // attendance extra, which the cast below reads.
            fetchOnly = mIntent!!.getBooleanExtra(EXTRA_FETCH_ONLY, true)
            showError = mIntent!!.getBooleanExtra(EXTRA_SHOW_ERROR, true)
            showNotification = mIntent!!.getBooleanExtra(EXTRA_SHOW_NOTIFICATION, false)
            attendance = mIntent!!.getSerializableExtra(EXTRA_ATTENDANCE) as Attendance
        }
        try {
            val rowCount = markAttendance(context, attendance, fetchOnly)
            // In fetch-only mode a successful read is silent; only exception messages can surface.
            if (!fetchOnly) {
                if (rowCount > 0) {
                    showMessage(context, showError, showNotification, "Voila!", "Your attendance is marked!")
                } else {
                    showMessage(context, showError, showNotification, "Error",
                            context.getString(R.string.message_failed_to_make_attendance))
                }
            }
        } catch (e: Exception) {
            // An exception with a message is shown even in fetch-only mode, still gated by
            // showError. An exception without a message reports the generic failure only for
            // writes.
            if (e.message != null) {
                showMessage(context, showError, showNotification,
                        context.getString(R.string.app_name), e.message!!)
            } else if (!fetchOnly) {
                showMessage(context, showError, showNotification, "Error",
                        context.getString(R.string.message_failed_to_make_attendance))
            }
        }

    }

    /**
     * showError gates all output. showNotification chooses a notification over a toast posted to
     * the main thread.
     */
    private fun showMessage(context: Context, showError: Boolean, showNotification: Boolean, title: String, message: String) {
        if (showError) {
            if (showNotification) {
                NotificationManager(context).showAttendanceMessage(title, message)
            } else {
                showMessage(context, message)
            }
        }
    }

    companion object {

        const val EXTRA_FETCH_ONLY = "com.sheet.fetch_only"
        const val EXTRA_SHOW_ERROR = "com.sheet.show_error"
        const val EXTRA_ATTENDANCE = "com.sheet.attendance"
        const val EXTRA_SHOW_NOTIFICATION = "com.sheet.show_notification"
        const val EXTRA_FORCE_WRITE = "com.sheet.force_write"

        /**
         * Shorthand for writing Attendance.P with the given message options.
         */
        fun startService(context: Context, showError: Boolean = true, showNotification: Boolean = false) {
            startUpdateService(context, Attendance.P, showError, showNotification)
        }

        fun startUpdateService(context: Context, attendance: Attendance, showError: Boolean = true, showNotification: Boolean = false) {
            val intent = Intent()
            intent.putExtra(EXTRA_ATTENDANCE, attendance)
            intent.putExtra(EXTRA_FETCH_ONLY, false)
            intent.putExtra(EXTRA_SHOW_ERROR, showError)
            intent.putExtra(EXTRA_SHOW_NOTIFICATION, showNotification)
            JobIntentService.enqueueWork(context, AttendanceService::class.java,
                    ServiceId.JOB_ID_ATTENDANCE, intent)
        }

        /**
         * Fetch-only and silent. The attendance extra is supplied only so handleAttendanceWork has
         * a value to read; it is not written in this mode.
         */
        fun startSyncService(context: Context) {
            val intent = Intent()
            intent.putExtra(EXTRA_FETCH_ONLY, true)
            intent.putExtra(EXTRA_SHOW_ERROR, false)
            intent.putExtra(EXTRA_SHOW_NOTIFICATION, false)
            intent.putExtra(EXTRA_ATTENDANCE, Attendance.P)
            JobIntentService.enqueueWork(context, AttendanceService::class.java,
                    ServiceId.JOB_ID_ATTENDANCE, intent)
        }

        /**
         * Called at both the start and the end of the work; it stores the flag, then asks the
         * widget provider to refresh.
         */
        fun updateWidgetProgressStatus(context: Context, status: Boolean) {
            AttendanceHelper.setAttendanceProgress(context, status)
            AttendanceBaseWidgetProvider.setWidget(context)
        }

        /**
         * Returns the number of updated cells, or 0 when only fetching or nothing was written
         */
        fun markAttendance(context: Context, attendance: Attendance, fetchOnly: Boolean): Int {
            val manager = GoogleSheetManager(context)
            try {
                val values = manager.readFromSheet()
                // A null contact here, or a null sheet read below, throws NullPointerException,
                // which is a RuntimeException and is rewrapped by the catch at the end.
                val myContact = ProfileHelper.getMyContact(context)!!
                val name = myContact.fullName

                val row = AttendanceUtil.getNameRowIndex(values!!, name)
                val dateCol = AttendanceUtil.getDateColumnIndex(values)
                val cellValue = AttendanceUtil.getCellValue(values, row, dateCol)

                Logger.i("Attendance>> Cell Value:$cellValue")
                val cell = AttendanceUtil.getCell(values, name)
                Logger.i("Attendance>> Matching cell for today:$cell")

                // Negative indexes mean the name row or today's date column was not found. Either
                // one aborts with a localized error before any write.
                if (row < 0) {
                    throw RuntimeException(context.getString(R.string.error_google_sheet_no_contact_found))
                } else if (dateCol < 0) {
                    throw RuntimeException(context.getString(R.string.error_google_sheet_no_date))
                }

                if (!fetchOnly) {
                    val attCell = AttendanceUtil.getCell(values, name)
                    val count = manager.writeToSheet(attCell!!, attendance.name)
                    Logger.i("$count cells updated for Google Sheet.")
                    // Example: a count of 1 is saved locally and returned; a count of 2 throws. A
                    // null count skips both branches and falls through to return 0, which
                    // handleAttendanceWork reports as a failure.
                    if (count != null) {
                        if (count != 1) {
                            throw RuntimeException(context.getString(R.string.message_failed_to_make_attendance))
                        } else {
                            AttendanceHelper.setAttendance(context, attendance.name)
                            return count
                        }
                    }
                } else {
                    // Fetch mode mirrors the sheet into preferences: a non-empty cell value is
                    // stored, and an empty or null cell clears the stored attendance.
                    if (!TextUtils.isEmpty(cellValue as String?) && cellValue!!.toString().length != 0) {
                        AttendanceHelper.setAttendance(context, cellValue)
                    } else {
                        AttendanceHelper.clearAttendance(context)
                    }
                }

            } catch (runtimeEx: RuntimeException) {
                // Rewraps with the message and cause kept. Exceptions that are not RuntimeException
                // propagate unchanged.
                throw RuntimeException(runtimeEx.message, runtimeEx)
            }

            // Reached in fetch mode, and also when the write returns a null count.
            return 0
        }
    }
}
