/*
 * Holds one app user's device, developer and location data, with lastAccessTime kept as a string
 * that both timestamp methods parse using CalendarUtils' yyyyMMddHHmmss format.
 */
package com.torvevex.devcomm.data.firestore.model

import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.devcomm.utils.getOffSet
import com.google.firebase.firestore.GeoPoint
import java.util.TimeZone

data class AppUserModel(
    val id: Long = 0L,
    val name: String,
    val appInfo: String,
    val hardware: String,
    val software: String,
    val fcmToken: String?,
    val developerMode: Boolean?,
    val developerPlatform: String?,
    val developerPlatformType: String?,
    val lastAccessTime: String,
    val timezoneOffset: Long?,
    val userLocation: String?,
    val userGeoPoint: GeoPoint?
) {

    /**
     * A null developerMode counts as not a developer.
     */
    fun isDeveloper() = developerMode == true

    fun getLastAccessTimestamp() =
        CalendarUtils.parse(lastAccessTime, CalendarUtils.yyyyMMddHHmmssFormat).time

    /**
     * Shifts the stored access time from the user's timezone offset to the device's default timezone.
     */
    fun getLastAccessUTCTimestamp(): Long {
        var timestamp = CalendarUtils.parse(lastAccessTime, CalendarUtils.yyyyMMddHHmmssFormat).time
        // With no offset the parsed time is returned unchanged; an offset of 3600000 with a device
        // offset of 0 moves it one hour earlier.
        timezoneOffset?.let {
            timestamp -= it
            timestamp += TimeZone.getDefault().getOffSet()
        }
        return timestamp
    }

}
