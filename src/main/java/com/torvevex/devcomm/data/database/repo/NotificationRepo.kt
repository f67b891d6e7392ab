/*
 * Declares the deprecated store for NotificationEntity records: bulk replacement, listing all
 * records or those for a date string, lookup and deletion by id, and insertion.
 */
package com.torvevex.devcomm.data.database.repo

import com.torvevex.devcomm.data.database.entity.NotificationEntity

/**
 * NotificationRepo
 *
 * (Deprecated with meeting)
 */
@Deprecated(message = "Deprecated with meeting")
interface NotificationRepo {

    fun replaceAllNotifications(models: List<NotificationEntity>)

    fun getNotifications(): List<NotificationEntity>?

    fun getNotificationsByDate(mDate: String): List<NotificationEntity>?

    fun getNotificationById(id: Long): NotificationEntity?

    /**
     * insert
     *
     * @param model - [NotificationEntity]
     */
    fun insert(model: NotificationEntity)

    /**
     * deleteById
     *
     * @param id - database primary key
     */
    fun deleteById(id: Long)

    /**
     * Takes the same String date form as getNotificationsByDate.
     */
    fun getNotificationCount(mDate: String): Int

}
