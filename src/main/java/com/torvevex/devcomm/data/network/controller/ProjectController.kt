/*
 * Declares project and time-tracker operations in two styles: methods that return Unit, whose
 * results must reach callers another way, such as the BaseController listeners, and Sync methods
 * that return the parsed response or throw ResponseParsingException.
 */
package com.torvevex.devcomm.data.network.controller

import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.networklib.exception.ResponseParsingException
import com.torvevex.networklib.model.NetworkStackResponse

interface ProjectController : BaseController {
    fun getAllProjects()
    @Throws(ResponseParsingException::class)
    fun getAllProjectsSync() : NetworkStackResponse<out BaseEntity>
    fun getProjectTasks(id: Long)
    /**
     * projectId defaults to 0 when omitted; a call with two strings picks this overload, while a
     * leading Long selects the userID variant.
     */
    fun getTimeTrackerEntry(startDate: String, endDate: String, projectId: Long = 0)
    fun getTimeTrackerEntry(userID: Long, startDate: String, endDate: String, projectId: Long = 0)
    @Throws(ResponseParsingException::class)
    fun getTimeTrackerEntrySync(startDate: String, endDate: String) : NetworkStackResponse<out BaseEntity>
    fun addOrUpdateTimeTrackerEntry(params: HashMap<String, Any>)
    fun deleteTimeTrackerEntry(id: Long)
}
