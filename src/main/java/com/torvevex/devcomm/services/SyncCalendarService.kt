/*
 * Rebuilds the calendar's event table from the calendar web service. Anniversaries, birthdays,
 * holidays and leaves become events, and entries of employees on the remote-config freelancer list
 * are left out, except for holidays. If a calendar account is set, Google calendar events read on
 * the device also replace the stored calendar events. Whatever happens in the try, the album sync
 * then runs inline, the widget is refreshed and EVENT_CALENDAR_SYNC is posted. Because of this
 * order, the album sync's delete-and-insert of album events comes after the full event
 * replacement.
 */
package com.torvevex.devcomm.services

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.app.JobIntentService
import com.torvevex.devcomm.appwidget.CalendarEventWidgetProvider
import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.database.entity.DevTrackerEvent
import com.torvevex.devcomm.data.network.NetworkFactory
import com.torvevex.devcomm.data.network.entity.entity.CalendarItem
import com.torvevex.devcomm.data.network.entity.entity.CalendarResponseEntity
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.events.AppSyncEvent
import com.torvevex.devcomm.firebase.config.RemoteConfig
import com.torvevex.devcomm.tools.GoogleCalendarManager
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class SyncCalendarService : BaseJobIntentService() {

    companion object {
        fun startService(context: Context) {
            JobIntentService.enqueueWork(
                context,
                SyncCalendarService::class.java,
                ServiceId.JOB_ID_CALENDAR,
                Intent()
            )
        }
    }

    override fun handleWork(context: Context) {
        try {
            val calendar =
                NetworkFactory.getCalendarController(context).getAllCalendarEntries()
            val freeLancers = RemoteConfig(context).freelancers

            val devTrackerEvents: MutableList<DevTrackerEvent> = mutableListOf()
            if (calendar != null && calendar.isSuccess) {
                // If the response, its values or any of the four lists is null, the !! throws
                // NullPointerException. The catch below takes it, and nothing is stored.
                val response = calendar.result as CalendarResponseEntity?
                // Freelancers are left out of anniversaries, birthdays and leaves
                response?.values?.anniversary!!.forEach { anniversary ->
                    if (anniversary != null && !freeLancers.contains(anniversary.employeeId)) {
                        devTrackerEvents.add(getDevTrackerEventModel(anniversary))
                    }
                }
                response.values.birthdays!!.forEach { birthday ->
                    if (birthday != null && !freeLancers.contains(birthday.employeeId)) {
                        devTrackerEvents.add(getDevTrackerEventModel(birthday))
                    }
                }
                // Holidays carry no freelancer check, so every non-null holiday is kept.
                response.values.holidays!!.forEach { holiday ->
                    if (holiday != null) {
                        devTrackerEvents.add(getDevTrackerEventModel(holiday))
                    }
                }
                response.values.leaves!!.forEach { leave ->
                    if (leave != null && !freeLancers.contains(leave.employeeId)) {
                        devTrackerEvents.add(getDevTrackerEventModel(leave))
                    }
                }
                // An empty device read leaves the stored calendar events as they were, rather than
                // clearing them.
                if (!TextUtils.isEmpty(ProfileHelper.getCalenderAccount(context))) {
                    val calendarEvents = GoogleCalendarManager(context).readCalendar()
                    if (calendarEvents != null && calendarEvents.isNotEmpty()) {
                        RepositoryFactory.getCalendarEventRepo(context)
                            .replaceAllCalendarEvents(calendarEvents)
                    }
                }
                // This is reached only for a successful result with all four lists present;
                // otherwise the stored events are kept.
                RepositoryFactory.getDevTracerEventRepository(context)
                    .replaceAllEvents(devTrackerEvents)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The album sync runs even after a failure above, so album events are still refreshed.
        SyncAlbumService().handleWork(context)
        CalendarEventWidgetProvider.refresh(context)
        EventBus.getDefault().post(AppSyncEvent(EVENT_CALENDAR_SYNC))
    }

    private fun getDevTrackerEventModel(calendarItem: CalendarItem): DevTrackerEvent {
        // A null start throws out of the forEach and is caught in handleWork. One bad item
        // therefore aborts the whole event replacement.
        val startDate = parseDate(calendarItem.start!!)
        val endDate = getEndDate(calendarItem, startDate)
        return DevTrackerEvent(
            0,
            calendarItem.employeeId,
            calendarItem.title,
            startDate,
            endDate,
            calendarItem.allDay,
            calendarItem.backgroundColor,
            calendarItem.event,
            calendarItem.officeId,
            calendarItem.leaveType,
            null
        )
    }

    // The end of an event is the last second of its end day (or of its start day)
    private fun getEndDate(calendarItem: CalendarItem, startDate: Long): Long {
        // An end equal to the start counts as a one-day event. For example, an item from 10 May to
        // 12 May ends on 12 May at 23:59:59, and one with no end, or an end of 10 May, ends on 10
        // May at 23:59:59.
        return if (calendarItem.end != null && calendarItem.start != calendarItem.end) {
            val endDate = CalendarUtils.parse(
                calendarItem.end!!,
                CalendarUtils.yyyyMMddFormat
            ).time
            endDate + TimeUnit.DAYS.toMillis(1) - TimeUnit.SECONDS.toMillis(1)
        } else {
            startDate + TimeUnit.DAYS.toMillis(1) - TimeUnit.SECONDS.toMillis(1)
        }
    }

    private fun parseDate(date: String): Long {
        return CalendarUtils.parse(date, CalendarUtils.yyyyMMddFormat).time
    }

}
