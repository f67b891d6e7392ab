/*
 * Fetches calendar entries for the span from the CalendarUtils year-start calendar to its year-end
 * calendar, using a blocking GET whose response is parsed as CalendarResponseEntity and returned.
 */
package com.torvevex.devcomm.data.network.controllerimpl

import android.content.Context

import com.torvevex.devcomm.data.network.controller.CalendarController
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.network.entity.entity.CalendarResponseEntity
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.torvevex.networklib.exception.ResponseParsingException
import com.torvevex.networklib.model.NetworkStackResponse

class CalendarControllerImpl(context: Context) : BaseControllerImpl(context),
    CalendarController {
    @Throws(ResponseParsingException::class)
    override fun getAllCalendarEntries(): NetworkStackResponse<out BaseEntity> {
        val params = hashMapOf<String, Any>()
        // Both bounds are formatted with CalendarUtils.yyyyMMddFormat and sent as the start_date
        // and end_date GET parameters, beside the route.
        params["start_date"] =
            CalendarUtils.format(CalendarUtils.getYearStartCalendar().time, CalendarUtils.yyyyMMddFormat)
        params["end_date"] =
            CalendarUtils.format(CalendarUtils.getYearEndCalendar().time, CalendarUtils.yyyyMMddFormat)

        // Only a route is given here; performGetRequestSync sends it as a parameter to the index
        // endpoint, without the auth-token header.
        return performGetRequestSync(
            "api/dev/getCalendarData",
            params,
            CalendarResponseEntity::class.java
        )
    }
}
