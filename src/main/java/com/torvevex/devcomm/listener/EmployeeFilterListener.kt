/*
 * Callback that receives a filter as a map from string keys to lists of string values.
 */
package com.torvevex.devcomm.listener

interface EmployeeFilterListener {

    fun onFilter(filterMap : Map<String, List<String>>)
}
