/*
 * Has the same shape as EmployeeFilterEvent: an action string with filter strings.
 */
package com.torvevex.devcomm.events

data class LeaveFilterEvent(val action :String,val filter :List<String>)
