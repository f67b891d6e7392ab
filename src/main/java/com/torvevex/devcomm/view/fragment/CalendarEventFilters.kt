/*
 * Names the calendar event categories offered as filter choices.
 */
package com.torvevex.devcomm.view.fragment

enum class CalendarEventFilters{
    Anniversary,Birthdays, Holidays, Leaves, Albums, GoogleEvents
}
