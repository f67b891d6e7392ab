package com.torvevex.devcomm.data.database.entity

/**
 * Entity class for Google Calendar
 */
data class GoogleCalendar(
        var id: Long,
        var calendarId: String,
        var summary: String,
        var backgroundColor: String,
        var isChecked: Int = 0
)
