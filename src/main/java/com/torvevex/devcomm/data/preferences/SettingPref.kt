/*
 * Reads and writes user settings through SharedPrefManager, each accessor pairing a fixed key with
 * a default that is returned when nothing is stored. Most values come from the store given by
 * PreferenceFactory.getSettingPrefInstance, while the app lock uses the session store. Only the
 * app lock and the Google Sheet account have setters here.
 */
package com.torvevex.devcomm.data.preferences

import android.content.Context

@Suppress("UNUSED_PARAMETER")
object SettingPref {
  /**
   * Every accessor except the app-lock pair looks up its store through this helper on each call.
   */
  private fun getPrefManager(context: Context): SharedPrefManager =
      PreferenceFactory.getSettingPrefInstance(context)

  // The settings screen stores the app lock in the session store (logout turns it off).
  fun setAppLock(context: Context, active: Boolean) = PreferenceFactory.getSessionInstance(context).put(APP_LOCK, active)
  fun getAppLock(context: Context): Boolean = PreferenceFactory.getSessionInstance(context).get(APP_LOCK, false)

  fun getGoogleSheetAccount(context: Context): String? = getPrefManager(context).getString(GOOGLE_SHEET_ACCOUNT)
  fun setGoogleSheetAccount(context: Context, account: String?) = getPrefManager(context).put(
      GOOGLE_SHEET_ACCOUNT,
      account)

  /**
   * Reminder defaults differ: attendance reads as off until set, while the daily, birthday,
   * anniversary, time card, word-of-the-day and expertise reminders read as on.
   */
  fun getDailyReminder(context: Context): Boolean = getPrefManager(context).get(DAILY_REMINDER,
      true)

  fun getBirthdayReminder(context: Context): Boolean = getPrefManager(context).get(
      BIRTHDAY_REMINDER,
      true)

  fun getWorkAnniversaryReminder(context: Context): Boolean = getPrefManager(context).get(
      WORK_ANNIVERSARY_REMINDER,
      true)

  fun getAttendanceReminder(context: Context): Boolean = getPrefManager(context).get(
      ATTENDANCE_REMINDER,
      false)

  fun getTimeCardReminder(context: Context): Boolean = getPrefManager(context).get(
      TIMECARD_REMINDER,
      true)

  fun getWODReminder(context: Context): Boolean = getPrefManager(context).get(
      WORD_OF_THE_DAY_REMINDER,
      true)

  /**
   * Kept as a string, not an Int, so a missing value reads as "0".
   */
  fun getDevTrackLeaveFilter(context: Context): String? = getPrefManager(context).get(
      DEVTRACKER_LEAVE_FILTER,
      "0")

  fun getUpdateExpertise(context: Context): Boolean = getPrefManager(context).get(
      UPDATE_EXPERTISE_REMINDER,
      true)

  /**
   * Maps the stored filter index to an interval: "0" gives 90, "1" gives 60, "2" gives 30, and any
   * other number, such as "5", also gives 90. The value is parsed with toInt, so it must be stored
   * as digits.
   */
  fun getUpdateExpertiseInterval(context: Context): Int =
    when (getPrefManager(context).get(UPDATE_EXPERTISE_FILTER, "0")?.toInt()) {
      0 -> 90
      1 -> 60
      2 -> 30
      else -> 90
    }

  /**
   * Renaming any key below hides values already saved under the old name, which then read as their
   * defaults.
   */
  private const val APP_LOCK: String = "setting.app_lock"
  private const val GOOGLE_SHEET_ACCOUNT: String = "setting.google_sheet_account"
  private const val DAILY_REMINDER: String = "setting.daily_reminder"
  private const val BIRTHDAY_REMINDER: String = "setting.birthday_reminder"
  private const val WORK_ANNIVERSARY_REMINDER: String = "setting.work_anniversary_reminder"
  private const val ATTENDANCE_REMINDER: String = "setting.attendance_reminder"
  private const val TIMECARD_REMINDER: String = "setting.timecard_reminder"
  private const val WORD_OF_THE_DAY_REMINDER: String = "setting.word_of_day_reminder"
  private const val DEVTRACKER_LEAVE_FILTER: String = "setting.devtracker_leave_filter"
  private const val UPDATE_EXPERTISE_REMINDER: String = "setting.update_expertise_reminder"
  private const val UPDATE_EXPERTISE_FILTER: String = "setting.update_expertise_filter"
}
