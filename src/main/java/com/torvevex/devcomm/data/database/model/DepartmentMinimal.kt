/*
 * Pairs a department name with an integer count in one value.
 */
package com.torvevex.devcomm.data.database.model

data class DepartmentMinimal(
    val department: String,
    val count: Int
)
