/*
 * Gives a time zone's UTC offset in milliseconds at the current instant, with daylight saving
 * included, as an extension and as a plain function.
 */
package com.torvevex.devcomm.utils

import java.util.GregorianCalendar
import java.util.TimeZone

fun TimeZone.getOffSet(): Int {
    return this.getOffset(GregorianCalendar().timeInMillis)
}

@JvmName("getOffSetOf") fun getOffSet(timeZone: TimeZone): Int = timeZone.getOffSet()
