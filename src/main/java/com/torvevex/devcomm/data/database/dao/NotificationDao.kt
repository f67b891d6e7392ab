/*
 * Room DAO for the notifications table, newest first by _id, with lookups by a LIKE pattern on
 * notificationDate.
 */
package com.torvevex.devcomm.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.NotificationEntity

@Dao
interface NotificationDao:BaseDao<NotificationEntity>{



    @Query("select * from notifications where notificationDate like :mDate order by _id desc" )
    fun getNotificationsByDate(mDate: String?): List<NotificationEntity>

    /**
     * Counts the rows matched by the same pattern as getNotificationsByDate; a null mDate gives 0.
     */
    @Query("select count(*) from notifications where notificationDate like :mDate order by _id desc" )
    fun getNotificationCount(mDate: String?): Int

    @Query("select * from notifications where _id = :id")
    fun getNotificationById(id: Long): NotificationEntity?

    @Query("delete from notifications where _id = :id")
    fun deleteById(id:Long)

    @Query("select * from notifications order by _id desc")
    fun getNotifications(): List<NotificationEntity>

    @Query("delete from notifications")
    fun clearAll()
}
