/*
 * Lets WorkManager run the attendance alarm logic by calling AttendanceAlarmReceiver.onReceive
 * directly with a null intent, then reports success.
 */
package com.torvevex.devcomm.workmanager.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torvevex.devcomm.receiver.alarm.AttendanceAlarmReceiver

class AttendanceWorker(val context: Context, workerParams : WorkerParameters)
    : Worker(context, workerParams) {

    override fun doWork(): Result {
        AttendanceAlarmReceiver().onReceive(context, null)

        return Result.success()
    }
}
