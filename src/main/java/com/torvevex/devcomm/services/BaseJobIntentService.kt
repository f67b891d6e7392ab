/*
 * Base for JobIntentService workers that stores each dequeued Intent in mIntent and hands it to
 * the subclass's handleWork. It also supplies shared job ids, sync event names and a toast helper
 * that can be called from the worker thread. onHandleWork sets isRunning around each call and only
 * logs when the flag is already set.
 */
package com.torvevex.devcomm.services

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.core.app.JobIntentService

abstract class BaseJobIntentService : JobIntentService() {

    /**
     * Set and cleared by onHandleWork around each handleWork call.
     */
    var isRunning: Boolean = false
    /**
     * Holds the Intent of the current work item, so subclasses read their extras from it inside
     * handleWork. It stays set after the work ends.
     */
    protected var mIntent: Intent? = null

    /**
     * Method to implement the custom processing or calls to APIs are done
     */
    public abstract fun handleWork(context: Context)

    /**
     * Defines job ids used to enqueue work
     */
    object ServiceId {
        // These ids are passed to enqueueWork; AttendanceService uses JOB_ID_ATTENDANCE.
        val JOB_ID_PROJECTS = 1001
        val JOB_ID_MEETING = 1002
        val JOB_ID_NOTIFICATIONS = 1003
        val JOB_ID_CONTACT = 1004
        val JOB_ID_APP_INDEXING = 1005
        val JOB_ID_ALARM = 1006
        val JOB_ID_GCM = 1007
        val JOB_ID_TASK_ENTRY = 1008
        val JOB_ID_CALENDAR = 1009
        val JOB_ID_SYNC_APP_DATA = 1010
        val JOB_ID_FCM = 1011
        val JOB_ID_ATTENDANCE = 1012
        val JOB_ID_ATTENDANCE_NOTIFICATION = 1013
        val JOB_ID_ATTENDANCE_ADMIN = 1014
        val JOB_ID_ALBUM = 1015
    }

    companion object {
        /**
         * These are the names carried by AppSyncEvent posts; AttendanceService posts
         * EVENT_ATTENDANCE_SYNC.
         */
        val EVENT_ALL = "ALL"
        val EVENT_TIME_CARD_SYNC = "TIME_CARD_SYNC"
        val EVENT_PROJECT_SYNC = "PROJECT_SYNC"
        val EVENT_MEETING_SYNC = "MEETING_SYNC"
        val EVENT_NOTIFICATION_SYNC = "NOTIFICATION_SYNC"
        val EVENT_CONTACT_SYNC = "CONTACT_SYNC"
        val EVENT_DELETE_TIME_CARD = "DELETE_TIME_CARD"
        val EVENT_EDIT_TIME_CARD = "EDIT_TIME_CARD"
        val EVENT_CALENDAR_SYNC = "CALENDAR_SYNC"
        val EVENT_ALBUM_SYNC = "ALBUM_SYNC"
        val EVENT_CONTACT_UPDATE = "CONTACT_UPDATE"
        val EVENT_FCM_TOKEN_SYNC = "JOB_ID_FCM"
        val EVENT_GCM_TOKEN_SYNC = "GCM_TOKEN_SYNC"
        val EVENT_ATTENDANCE_SYNC = "ATTENDANCE_SYNC"
        val EVENT_APP_USER_SYNC = "APP_USER_SYNC"

        fun showMessage(context: Context, message: String) {
            // Posts to the main looper because onHandleWork runs on a background thread, and a
            // Toast needs a thread with a Looper.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                val toast = Toast.makeText(context, message, Toast.LENGTH_LONG)
                toast.show()
            }
        }
    }

    override fun onHandleWork(intent: Intent) {
        // While the flag is set, the incoming Intent is dropped after logging and is not retried.
        if (!isRunning) {
            isRunning = true
            mIntent = intent
            handleWork(this)
            isRunning = false
        } else {
            Log.e("TAG", "Service already running")
        }
    }

}
