/*
 * Checks that the sync alarm runs the app's sync through WorkManager: exactly one work item tagged
 * TAG_APP_SYNC_WORK must end SUCCEEDED, and meetings must be stored again.
 */
package com.torvevex.devcomm.receiver.alarm

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.testing.AppRunner
import com.torvevex.devcomm.workmanager.AppWorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSyncAlarmReceiverTest {

    @Test
    fun syncAlarmRunsTheFullSyncThroughItsWorker() {
        AppRunner.signIn()
        val meetings = RepositoryFactory.getMeetingRepository(AppRunner.context)
        // Clearing first shows that the meetings found afterwards come from the alarm's sync, not
        // from the one that sign-in runs.
        meetings.clear()
        assertTrue(AppRunner.fireAlarm(AppSyncAlarmReceiver::class.java))
        val work = WorkManager.getInstance(AppRunner.context).getWorkInfosByTag(AppWorkManager.TAG_APP_SYNC_WORK).get()
        assertEquals(listOf(WorkInfo.State.SUCCEEDED), work.map { it.state })
        assertTrue(meetings.getMeetings().orEmpty().isNotEmpty())
    }
}
