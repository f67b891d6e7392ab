package com.torvevex.devcomm.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Column names keep the calander spelling; DAO queries must use calanderEntityType for created and
 * end for endtime.
 */
@Entity(tableName = "calendar_events")
data class CalendarEvent(
        @PrimaryKey(autoGenerate = true) var id:Long,
        @ColumnInfo(name = "calanderId")var calendarId:String,
        @ColumnInfo(name = "calanderEventId")var eventId:String,
        @ColumnInfo(name = "calanderEntityType")var created:Long,
        @ColumnInfo(name = "summary")var summary:String?,
        @ColumnInfo(name = "end")var endtime:Long,
        @ColumnInfo(name = "description")var description:String?
)
