/*
 * Runs as a WorkManager job that reminds the user to update their expertise once enough days have
 * passed since the last recorded update. doWork gates on the update-expertise setting.
 * showEventNotification reads the last-updated date stored through ProfileHelper and reformats it
 * for the message. It posts the notification only when isUpdatedBeforeThreeMonths reports that the
 * interval from settings has been reached. Both methods parse the stored date with the MMddyyyy
 * pattern.
 */
package com.torvevex.devcomm.workmanager.reminder

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.torvevex.devcomm.R
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.data.preferences.SettingPref
import com.torvevex.devcomm.tools.NotificationManager
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.orhanobut.logger.Logger
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class UpdateExpertiseReminderWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        Logger.d(
            "Quarterly Work Starting " + CalendarUtils.format(
                CalendarUtils.ddMMyyyy_HH_mm_ss
            )
        )
        if (SettingPref.getUpdateExpertise(context))
            showEventNotification()
        return Result.success()
    }

    private fun showEventNotification() {
        val isDue = isUpdatedBeforeThreeMonths()
        val expertiseUpdatedDate = ProfileHelper.getExpertiseLastUpdated(context)
        val dateFormat = SimpleDateFormat(CalendarUtils.MMddyyyy, Locale.getDefault())
        // SimpleDateFormat.parse throws ParseException when the stored text does not match
        // MMddyyyy. This parse runs before the due check, so it happens even when no notification
        // follows.
        val date = dateFormat.parse(expertiseUpdatedDate)
        val format = SimpleDateFormat(CalendarUtils.ddMMMFormat)
        val formattedDate =  format.format(date)
        val notificationMessage =
            "Your talent pool was updated on $formattedDate," +
                " it's time to update now."

        if (isDue) {
            NotificationManager(context).showQuarterlyEventNotification(
                applicationContext.getString(R.string.app_name),
                notificationMessage
            )
        }
    }

    private fun isUpdatedBeforeThreeMonths(): Boolean {
        val expertiseUpdatedDate = ProfileHelper.getExpertiseLastUpdated(context)
        Logger.d("Last updated on $expertiseUpdatedDate")
        val dateFormat = SimpleDateFormat(CalendarUtils.MMddyyyy, Locale.getDefault())
        val strDate = dateFormat.parse(expertiseUpdatedDate)
        val todayDate = Calendar.getInstance().time
        val diffInMillisecond: Long = todayDate.time - strDate.time
        // Whole days come from integer division, so partial days are dropped. For example, 45.9
        // days' worth of milliseconds counts as 45 days.
        val days = (diffInMillisecond / (1000 * 60 * 60 * 24)).toInt().toLong()
        // The threshold is whatever interval the settings hold, not a fixed three months. Equality
        // counts as due.
        return days >= SettingPref.getUpdateExpertiseInterval(context)
    }
}
