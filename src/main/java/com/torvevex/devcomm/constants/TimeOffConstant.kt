/*
 * Maps a time-off status string to a color resource id and an icon resource id. Any other value,
 * null included, falls back to grey and the edit icon.
 */
package com.torvevex.devcomm.constants

import com.torvevex.devcomm.R

object TimeOffConstant {
    fun getStatusColor(status : String?): Int {
        // Matching is exact and case-sensitive, so pending gets the fallback.
        when(status) {
            "Cancelled" -> return R.color.deep_orange_300
            "Pending" -> return R.color.blue_300
            "Approved" -> return R.color.green_300
            "Denied" -> return R.color.red_300
            else -> return R.color.grey_300
        }
    }

    fun getStatusIcon(status : String?): Int {
        when(status) {
            "Cancelled" -> return R.drawable.ic_close_black_24dp
            "Pending" -> return R.drawable.ic_edit
            "Approved" -> return R.drawable.ic_check_white_24dp
            "Denied" -> return R.drawable.ic_close_black_24dp
            else -> return R.drawable.ic_edit
        }
    }
}
