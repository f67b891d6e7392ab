/*
 * Declares one blocking calendar fetch that returns the parsed response directly; @Throws makes
 * ResponseParsingException a checked exception for Java callers.
 */
package com.torvevex.devcomm.data.network.controller

import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.networklib.exception.ResponseParsingException
import com.torvevex.networklib.model.NetworkStackResponse

interface CalendarController : BaseController {
    @Throws(ResponseParsingException::class)
    fun getAllCalendarEntries() : NetworkStackResponse<out BaseEntity>
}
