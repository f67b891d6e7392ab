/*
 * Refreshes the locally stored time cards from the network in a JobIntentService job, then
 * announces completion on the EventBus. handleWork calls the one-argument fetchTimeCardEntry,
 * which builds a date string and passes it as both start and end to the two-argument overload.
 * That overload replaces all stored time cards on success and returns the parsed entity.
 */
package com.torvevex.devcomm.services

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.network.NetworkFactory
import com.torvevex.devcomm.data.network.entity.entity.TimeCardEntity
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.networklib.exception.ResponseParsingException

import org.greenrobot.eventbus.EventBus

class SyncTimeEntryService : BaseJobIntentService() {

    override fun handleWork(context: Context) {
        try {
            fetchTimeCardEntry(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Posted even when the fetch threw, because the catch above only prints the exception.
        EventBus.getDefault().post(AppSyncEvent(BaseJobIntentService.EVENT_TIME_CARD_SYNC))
    }

    companion object {
        fun startService(context: Context) {
            JobIntentService.enqueueWork(context, SyncTimeEntryService::class.java, ServiceId.JOB_ID_TASK_ENTRY,
                    Intent())
        }

        // Fetches today's time card entries
        @Throws(ResponseParsingException::class)
        fun fetchTimeCardEntry(context: Context) {
            val startDate = CalendarUtils.format(CalendarUtils.yyyyMMddFormat)
            // Passing the same string as start and end limits the request to that single day.
            fetchTimeCardEntry(context, startDate, startDate)
        }

        @Throws(ResponseParsingException::class)
        fun fetchTimeCardEntry(context: Context, startDate: String, endDate: String): TimeCardEntity? {
            val projectController = NetworkFactory.getProjectController(context)
            val response = projectController.getTimeTrackerEntrySync(startDate, endDate)
            response?.let {
                if (response.isSuccess) {
                    val timeCardEntity = response.result as TimeCardEntity?
                    val timeCardRepository = RepositoryFactory.getTimeCardRepository(context)
                    // If a successful response has a null entity or a null time-card list, the !!
                    // throws NullPointerException, and nothing is replaced or returned.
                    timeCardRepository.replaceAllTimeCards(timeCardEntity?.timeCardModel?.timeCards!!)
                    return timeCardEntity
                }
            }
            // Reached for a null response or an unsuccessful one, and the stored time cards are
            // left as they were.
            return null
        }
    }
}
