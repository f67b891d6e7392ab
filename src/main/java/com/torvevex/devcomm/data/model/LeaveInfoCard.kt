/*
 * Immutable card holding an integer title and color plus the leave text.
 */
package com.torvevex.devcomm.data.model

data class LeaveInfoCard(
    val title:Int,
    val leaveInfo:String,
    val color:Int,
)
