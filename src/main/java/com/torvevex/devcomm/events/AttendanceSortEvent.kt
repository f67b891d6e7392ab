/*
 * Holds an Attendance list plus two mutable flags, with fromFilter defaulting to false.
 */
package com.torvevex.devcomm.events

import com.torvevex.devcomm.constants.Attendance

data class AttendanceSortEvent(
    val attendanceList: List<Attendance>,
    var fromFragment: Boolean,
    var fromFilter: Boolean = false
)
