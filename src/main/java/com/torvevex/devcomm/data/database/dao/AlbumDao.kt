/*
 * Room DAO for the albums table that returns albums sorted by start_date; getByDates compares
 * start_date as text against inclusive string bounds.
 */
package com.torvevex.devcomm.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.Album

@Dao
interface AlbumDao:BaseDao<Album> {
    @Query("select * from albums order by start_date asc")
    fun getAll():List<Album>

    @Query("delete from albums")
    fun clearAll()

    @Query("select * from albums where start_date >= :startTime and start_date <= :endTime order by start_date asc")
    fun getByDates(startTime:String,endTime:String):List<Album>
}
