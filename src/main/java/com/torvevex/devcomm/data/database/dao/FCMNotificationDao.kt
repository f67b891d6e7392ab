/*
 * Room DAO for stored FCM notifications, listed newest first by _id. Read state lives in nRead,
 * where 0 means unread and setReadAll sets every row to 1.
 */
package com.torvevex.devcomm.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.FCMNotification

@Dao
interface FCMNotificationDao:BaseDao<FCMNotification>{
    @Query("select * from fcm_notifications order by _id desc")
    fun getNotificationList(): List<FCMNotification>

    @Query("select * from fcm_notifications where nRead = 0 order by _id desc")
    fun getUnreadNotificationList(): List<FCMNotification>

    @Query("select * from fcm_notifications where _id = :id")
    fun getNotificationById(id:Long): FCMNotification?

    @Query("delete from fcm_notifications")
    fun clearAll()

    @Query("delete from fcm_notifications where _id = :id")
    fun deleteById(id:Long)

    @Query("update fcm_notifications set nRead = 1")
    fun setReadAll()

    /**
     * Returns unread rows only, with both nDate bounds inclusive, newest nDate first.
     */
    @Query("select * from fcm_notifications where (nDate >=:startTime and nDate <=:endTime) and nRead = 0 order by nDate desc")
    fun getNotificationsByDate(startTime:Long,endTime:Long): List<FCMNotification>

}
