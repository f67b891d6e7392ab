package com.torvevex.devcomm.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.TimeCard

@Dao
interface TimeCardDao:BaseDao<TimeCard>{
    @Query("select * from timecards order by projectId desc")
    fun getTimeCards(): List<TimeCard>

    @Query("select * from timecards where timeCardId = :id")
    fun getTimeCardById(id: Long): TimeCard?



    @Query("""
        select sum(
                substr(totalHours, 1, instr(totalHours, ':') - 1) 
                + ( substr(totalHours, instr(totalHours, ':') + 1, length(totalHours) - instr(totalHours, ':')) * 1 / 60 )
        ) as total_hours from timecards where dateOfTimeCard = :mDate
    """)
    /**
     * Sums totalHours, stored as text split by a colon into hours and minutes, over every time
     * card dated mDate.
     */
    fun getTotalHours(mDate:String): Float

    @Query("delete from timecards")
    fun clearAll()
}
