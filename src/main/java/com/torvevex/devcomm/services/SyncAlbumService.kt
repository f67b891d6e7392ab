/*
 * Fetches the album list from the calendar web service and stores it twice: once as album rows,
 * and once as calendar events under the albums filter. handleWork makes a blocking network call
 * and hands a non-null body to saveAlbums. saveAlbums turns each album into an event through
 * getDevTrackerEvent, which uses parseAlbumDate and parseAlbumYear to move the dates into the
 * current year. It then replaces the stored albums and rewrites only the album-filtered events.
 */
package com.torvevex.devcomm.services

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.Album
import com.torvevex.devcomm.data.database.entity.DevTrackerEvent
import com.torvevex.devcomm.data.network.entity.entity.AlbumEntity
import com.torvevex.devcomm.data.retrofit.manager.RetrofitClient
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.view.fragment.CalendarEventFilters
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

class SyncAlbumService : BaseJobIntentService() {

    companion object {

        fun startService(context: Context) {
            // The intent is empty because handleWork reads nothing from it; the fixed job id keeps
            // album work in its own JobIntentService queue.
            JobIntentService.enqueueWork(
                context,
                SyncAlbumService::class.java,
                ServiceId.JOB_ID_ALBUM,
                Intent()
            )
        }
    }

    override fun handleWork(context: Context) {
        try {
            // execute() blocks the worker thread. Retrofit's body() is null for an unsuccessful
            // HTTP response, so in that case nothing is saved and the stored albums stay.
            val albumList: AlbumEntity? = RetrofitClient.calendarService.getAlbumList().execute().body()
            if (albumList != null) {
                saveAlbums(context, albumList.albumList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This is outside the try, so listeners are told the album sync ended even when the fetch
        // or the save threw.
        EventBus.getDefault().post(AppSyncEvent(EVENT_ALBUM_SYNC))
    }


    private fun saveAlbums(context: Context, albumList: List<Album>) {
        // All events are built before any write, so if converting an album throws, neither
        // repository is touched.
        val eventList = mutableListOf<DevTrackerEvent>()
        albumList.forEach {
            eventList.add(getDevTrackerEvent(it))
        }
        RepositoryFactory.getAlbumRepository(context).replaceAll(albumList)
        RepositoryFactory.getDevTracerEventRepository(context).apply {
            // Only events of the albums filter are deleted before the insert. Events of other
            // filters survive, and repeated syncs do not duplicate album events.
            CalendarEventFilters.Albums.name.lowercase().let { deleteByFilter(it) }
            insertAll(eventList)
        }
    }

    /**
     * By default the start date is moved into the current year, and the end date by the same number
     * of years, with day and month kept, so an album recurs yearly on the calendar.
     */
    private fun parseAlbumDate(
        albumModel: Album,
        isStart: Boolean,
        isModifyCurrentYear: Boolean = true
    ): Long {
        val calendar = Calendar.getInstance()
        val currentYear = calendar.get(Calendar.YEAR)
        if (isStart) {
            calendar.timeInMillis = albumModel.startTimeMillis
        } else {
            calendar.timeInMillis = albumModel.endTimeMillis
        }
        if (isModifyCurrentYear) {
            // The year offset comes from the start date for both ends, so the span is kept. For an
            // album running from 2019 to 2020, with the current year 2024, the start becomes 2019
            // - 2019 + 2024 = 2024 and the end becomes 2020 - 2019 + 2024 = 2025.
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - parseAlbumYear(albumModel) + currentYear)
        }
        return calendar.timeInMillis
    }

    private fun parseAlbumYear(albumModel: Album): Int {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = albumModel.startTimeMillis
        return calendar.get(Calendar.YEAR)
    }

    private fun getDevTrackerEvent(albumModel: Album): DevTrackerEvent {
        val year = parseAlbumYear(albumModel)
        // The dates move to the current year, so the original year goes into the title instead.
        // For example, "Trip" starting in 2019 becomes "Trip - 2019", while "Trip 2019" stays as
        // it is.
        val title = albumModel.title.let {
            if (!it.contains(year.toString())) {
                "$it - $year"
            } else {
                it
            }
        }
        // The zero ids, the all-day flag and the colour are the same for every album. The filter
        // string matches the one saveAlbums deletes by, and the album id is passed as text in the
        // last argument.
        return DevTrackerEvent(
            0,
            0,
            title,
            parseAlbumDate(albumModel = albumModel, isStart = true),
            parseAlbumDate(albumModel = albumModel, isStart = false),
            true,
            "#3399ff",
            CalendarEventFilters.Albums.name.lowercase(),
            null,
            null,
            albumModel.id.toString()
        )
    }
}
