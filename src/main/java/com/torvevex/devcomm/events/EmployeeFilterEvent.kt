/*
 * Pairs an action string with a list of filter strings; neither is validated.
 */
package com.torvevex.devcomm.events

data class EmployeeFilterEvent(val action :String,val filter :List<String>)
