package com.torvevex.devcomm.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Table and columns as the version 9 migration creates them.
 */
@Entity(tableName = "CalendarEvent")
data class CalendarEvent(
        @PrimaryKey(autoGenerate = true) var id:Long,
        @ColumnInfo(name = "calendarId")var calendarId:String,
        @ColumnInfo(name = "eventId")var eventId:String,
        @ColumnInfo(name = "created")var created:Long,
        @ColumnInfo(name = "summary")var summary:String?,
        @ColumnInfo(name = "endtime")var endtime:Long,
        @ColumnInfo(name = "description")var description:String?
)
