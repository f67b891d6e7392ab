/*
 * Declares the store for FCMNotification records: lookup by id, lists of all or unread records,
 * insert returning a Long, marking all as read, deleting by id, a list and a count for a Calendar
 * day, and clearing.
 */
package com.torvevex.devcomm.data.database.repo

import com.torvevex.devcomm.data.database.entity.FCMNotification
import java.util.Calendar

interface FCMNotificationRepo {

    fun getNotificationById(id: Long): FCMNotification?

    fun getNotificationList(): List<FCMNotification>?

    fun getUnreadNotificationList(): List<FCMNotification>?

    /**
     * insert
     *
     * @param model - [FCMNotification]
     * @return [FCMNotification] - Long
     */
    fun insert(model: FCMNotification): Long

    fun setReadAll()

    fun deleteById(id: Long)

    fun getNotificationsByDate(calendar: Calendar): List<FCMNotification>?

    fun getNotificationCountByDate(calendar: Calendar): Int

    fun clearAll()

}
