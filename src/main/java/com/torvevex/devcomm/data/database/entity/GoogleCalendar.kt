package com.torvevex.devcomm.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Entity class for Google Calendar
 */
@Entity
data class GoogleCalendar(
        @PrimaryKey(autoGenerate = true)
        var id: Long,
        var calendarId: String,
        var summary: String,
        var backgroundColor: String,
        var isChecked: Int = 0
)
