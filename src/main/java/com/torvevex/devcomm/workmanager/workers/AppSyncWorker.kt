/*
 * Runs as a WorkManager job that starts SyncAppDataService with a true flag and reports success
 * without waiting for the sync's outcome.
 */
package com.torvevex.devcomm.workmanager.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torvevex.devcomm.services.SyncAppDataService

class AppSyncWorker(val context: Context, workerParams : WorkerParameters)
    : Worker(context, workerParams) {

    override fun doWork(): Result {
        SyncAppDataService.startService(context, true)
        return Result.success()
    }
}
