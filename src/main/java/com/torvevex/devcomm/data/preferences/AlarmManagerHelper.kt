/*
 * Records, per class, the day an alarm last fired and reports whether that happened today.
 * setAlarmFired stores today's formatted date under a key built from the class name in the session
 * store. isAlarmFired compares that entry with today's date, so the flag lapses by itself on the
 * next day.
 */
package com.torvevex.devcomm.data.preferences

import android.content.Context
import com.torvevex.devcomm.utils.calendar.CalendarUtils

object AlarmManagerHelper {

    fun setAlarmFired(context: Context, cls: Class<*>) {
        val callerClassName = getLowerCaseClassName(cls)
        val value = CalendarUtils.format(CalendarUtils.mddyyyyFormat)
        PreferenceFactory.getSessionInstance(context).put("alarm.$callerClassName", value)
    }

    fun isAlarmFired(context: Context, cls: Class<*>): Boolean {
        val value =
            PreferenceFactory.getSessionInstance(context).getString("alarm.${getLowerCaseClassName(cls)}")
        // A missing entry gives false, and so does any stored date other than today's.
        return value?.let { it == CalendarUtils.format(CalendarUtils.mddyyyyFormat) } ?: false

    }

    // Inserts "_" before every upper-case letter except the first character
    private fun getLowerCaseClassName(cls: Class<*>): String {
        val className = cls.simpleName
        val key = StringBuilder()
        className.forEach { ch ->
            when {
                ch.isUpperCase()
                        && key.isNotEmpty() -> {
                    key.append("_")
                    key.append(ch)
                }

                else -> key.append(ch)
            }
        }
        return key.toString()
    }

}
