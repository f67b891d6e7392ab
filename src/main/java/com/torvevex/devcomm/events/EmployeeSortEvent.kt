/*
 * Holds a department name string as its only value, with no checks.
 */
package com.torvevex.devcomm.events

data class EmployeeSortEvent(
    val deptName: String
)
