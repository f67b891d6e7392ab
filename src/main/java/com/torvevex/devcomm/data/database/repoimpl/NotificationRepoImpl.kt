/*
 * Passes NotificationEntity reads and writes straight to notificationDao from the AppDatabase
 * singleton. Only two calls add behaviour: a date lookup that appends a LIKE wildcard, and a bulk
 * replace that wipes the table and then reloads it.
 */
package com.torvevex.devcomm.data.database.repoimpl

import android.content.Context
import com.torvevex.devcomm.data.database.AppDatabase
import com.torvevex.devcomm.data.database.entity.NotificationEntity
import com.torvevex.devcomm.data.database.repo.NotificationRepo

class NotificationRepoImpl(context: Context) : NotificationRepo {

    /**
     * The !! makes construction throw NullPointerException if AppDatabase.getInstance returns
     * null.
     */
    val notificationDao = AppDatabase.getInstance(context)!!.notificationDao()

    override fun insert(model: NotificationEntity) {
        notificationDao.insert(model)
    }

    override fun getNotificationById(id: Long): NotificationEntity? {
        return notificationDao.getNotificationById(id)
    }

    override fun getNotifications(): List<NotificationEntity> {
        return notificationDao.getNotifications()
    }

    override fun replaceAllNotifications(models: List<NotificationEntity>) {
        // The clear and the insert are separate calls, so the table is empty between them, and an
        // empty models list leaves it empty.
        notificationDao.clearAll()
        notificationDao.insertAll(models)
    }

    override fun getNotificationCount(mDate: String): Int {
        // Unlike getNotificationsByDate, mDate goes to the DAO without a wildcard.
        return notificationDao.getNotificationCount(mDate)
    }

    override fun getNotificationsByDate(mDate: String): List<NotificationEntity> {
        // The query pattern is the given date followed by
        // the SQL LIKE wildcard %, so it matches any stored value starting with that date.
        return notificationDao.getNotificationsByDate("${mDate}%")
    }

    override fun deleteById(id: Long) {
        notificationDao.deleteById(id)
    }
}
