package com.torvevex.devcomm.data.database.dao

import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.TimeCard

/**
 * Implemented by the hand-written TimeCardDao_Impl (AppDatabase.timeCardDao), so Room generates no
 * copy; the queries below are the ones that class runs.
 */
interface TimeCardDao:BaseDao<TimeCard>{
    @Query("select * from TimeCard")
    fun getTimeCards(): List<TimeCard>

    @Query("select * from TimeCard where emp_id=:id")
    fun getTimeCardById(id: Long): TimeCard?



    @Query("SELECT sum(task_hours) from TimeCard WHERE task_date = strftime('%Y-%m-%d', :mDate)")
    /**
     * Sums task_hours, stored as decimal text, over every time card dated mDate.
     */
    fun getTotalHours(mDate:String): Float

    @Query("delete from TimeCard")
    fun clearAll()
}
