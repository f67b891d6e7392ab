/*
 * Keeps the set of worker strings for each meeting under a key such as "meeting_42" for meetingId
 * 42.
 */
package com.torvevex.devcomm.data.preferences

import android.content.Context

object WorkManagerPref {
  fun getSharedPref(context: Context): SharedPrefManager =
      PreferenceFactory.getWorkManagerInstance(context)

  fun getMeetingWorker(context: Context, meetingId: Long): Set<String> =
      getSharedPref(context).getStringSet("meeting_$meetingId")

  /**
   * An empty set is ignored, so it cannot clear an entry, and a non-empty set replaces the old one
   * instead of merging with it.
   */
  fun addMeetingWorker(context: Context, meetingId: Long, workerSet: Set<String>) {
    if (workerSet.isEmpty().not()) {
      getSharedPref(context).put("meeting_$meetingId", workerSet)
    }
  }
}
