/*
 * Keeps the local FCM notification table behind FCMNotificationRepo by passing most calls straight
 * to fcmNotificationDao from the AppDatabase singleton. Two reads do more work first.
 * getNotificationList parses the JSON extras of NEW_CHAIN rows and keeps only those whose user_id
 * equals ProfileHelper's user id. getNotificationsByDate turns a Calendar into a start and end
 * time one day apart, and getNotificationCountByDate counts that list in memory.
 */
package com.torvevex.devcomm.data.database.repoimpl

import android.content.Context
import com.torvevex.devcomm.data.database.AppDatabase
import com.torvevex.devcomm.data.database.entity.FCMNotification
import com.torvevex.devcomm.data.database.repo.FCMNotificationRepo
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Calendar

class FCMNotificationRepoImpl(val context: Context) : FCMNotificationRepo {

    /**
     * The !! makes construction throw NullPointerException if AppDatabase.getInstance returns
     * null.
     */
    val fcmNotificationDAO = AppDatabase.getInstance(context)!!.fcmNotificationDao()

    override fun insert(model: FCMNotification): Long {
        return fcmNotificationDAO.insert(model)
    }

    override fun getNotificationList(): List<FCMNotification> {
        var list: MutableList<FCMNotification> = mutableListOf()
        val userId = ProfileHelper.getUserId(context)

        var data = fcmNotificationDAO.getNotificationList()
        for(item in data) {
            // NEW_CHAIN notifications are only kept when addressed to the current user
            if("com.torvevex.devcomm.action.NEW_CHAIN" == item.action){
                var gson = Gson()

                // With Any as the value type, Gson reads JSON numbers as Double, so a user_id of
                // 42 arrives as 42.0.
                var extras = gson.fromJson<Map<String, Any>>(item.extras, object : TypeToken<Map<String, Any>>(){}.type)
                // toString gives "42.0", toFloat gives 42.0f and toLong gives 42, which can then
                // equal the Long from ProfileHelper; extras must hold a numeric user_id, or
                // toFloat throws NumberFormatException.
                var newChainUserId = (extras as Map<String, Any>)["user_id"].toString().toFloat().toLong()
                if(userId == newChainUserId) {
                    list.add(item)
                }
            } else {
                list.add(item)
            }
        }
        return list
    }

    override fun getUnreadNotificationList(): List<FCMNotification> {
        return fcmNotificationDAO.getUnreadNotificationList()
    }

    /**
     * The caller's Calendar is changed in place and ends at the following day's midnight;
     * milliseconds are not cleared, so 14:30:12.345 on the 5th gives 00:00:00.345 on the 5th and
     * on the 6th.
     */
    override fun getNotificationsByDate(calendar: Calendar): List<FCMNotification> {
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val time = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        val endTime = calendar.timeInMillis
        return fcmNotificationDAO.getNotificationsByDate(time, endTime)
    }

    override fun getNotificationCountByDate(calendar: Calendar): Int {
        // Loads the whole day's rows only to count them.
        return getNotificationsByDate(calendar).size
    }

    override fun getNotificationById(id: Long): FCMNotification? {
        return fcmNotificationDAO.getNotificationById(id)
    }

    override fun setReadAll() {
        fcmNotificationDAO.setReadAll()
    }

    override fun clearAll() {
        fcmNotificationDAO.clearAll()
    }

    override fun deleteById(id: Long) {
        fcmNotificationDAO.deleteById(id)
    }
}
