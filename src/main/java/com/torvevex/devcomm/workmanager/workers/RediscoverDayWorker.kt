/*
 * Checks each run whether the daily reminder setting is on and, if so, shows a notification for
 * albums the album repository returns as today's albums. checkPastAlbumNotification re-checks each
 * album's start time against the current date before notifying, so only albums passing that check
 * produce a notification.
 */
package com.torvevex.devcomm.workmanager.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Album
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.orhanobut.logger.Logger
import java.util.Calendar

class RediscoverDayWorker(
    val context: Context,
    workerParams: WorkerParameters)
    : Worker(context, workerParams)
{
    override fun doWork(): Result {
        Logger.d("RediscoverDay Work Starting ${CalendarUtils.format(
            CalendarUtils.ddMMyyyy_HH_mm_ss)}")

        if (SettingPref.getDailyReminder(context)) {
            checkPastAlbumNotification()
        }

        return Result.success()
    }

    private fun checkPastAlbumNotification() {
        val albumRepository = RepositoryFactory.getAlbumRepository(context)
        val pastAlbumList = albumRepository.getTodaysAlbums()
        for(album in pastAlbumList) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = album.startTimeMillis!!
            // Only the day-of-month field is compared with now. A null startTimeMillis throws at
            // the !! above, and nothing here catches it.
            if (calendar.get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE)) {
                showPastAlbumNotification(album)
            }
        }
    }

    private fun showPastAlbumNotification(album: Album) {
        NotificationManager(context).showPastAlbumNotification(album)
    }
}
