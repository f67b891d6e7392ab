/*
 * Issues the project and time-tracker requests for the signed-in developer through the base
 * controller's GET and POST helpers. Most calls read the user id from ProfileHelper and pass a
 * parameter map plus the entity class the response is parsed into. The async variants return
 * nothing, while the Sync variants return the parsed NetworkStackResponse and can throw
 * ResponseParsingException. Time-card calls post to a full tracker URL, whereas project and task
 * calls pass relative API paths.
 */
package com.torvevex.devcomm.data.network.controllerimpl

import android.content.Context

import com.torvevex.devcomm.data.network.controller.ProjectController
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.network.entity.entity.ProjectEntity
import com.torvevex.devcomm.data.network.entity.entity.TaskEntity
import com.torvevex.devcomm.data.network.entity.entity.TimeCardEntity
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.networklib.exception.ResponseParsingException
import com.torvevex.networklib.model.NetworkStackResponse

class ProjectControllerImpl : BaseControllerImpl, ProjectController {

    override fun getAllProjects() {
        val params = HashMap<String, Any>()
        params["user_id"] = ProfileHelper.getUserId(mContext)
        performGetRequestAsync("api/dev/getProjects", params, ProjectEntity::class.java)
    }

    @Throws(ResponseParsingException::class)
    override fun getAllProjectsSync(): NetworkStackResponse<out BaseEntity> {
        val params = HashMap<String, Any>()
        params["user_id"] = ProfileHelper.getUserId(mContext)
        return performGetRequestSync("api/dev/getProjects", params, ProjectEntity::class.java)
    }

    /**
     * Delegates to the overload below with the stored user id.
     */
    override fun getTimeTrackerEntry(startDate: String, endDate: String, projectId: Long) {
        getTimeTrackerEntry(ProfileHelper.getUserId(mContext), startDate, endDate, projectId)
    }

    override fun getTimeTrackerEntry(userID: Long, startDate: String, endDate: String, projectId: Long) {
        val params = HashMap<String, Any>()
        params["user_id"] = userID
        params["start_date"] = startDate
        params["end_date"] = endDate
        // A projectId of 0 leaves project_id out of the request entirely; any other value is sent
        // as is.
        if (projectId != 0L) {
            params["project_id"] = projectId
        }
        performPostRequestAsync(
            "https://tracker.example/index.php/?route=api/dev/getTimeCardData", params, TimeCardEntity::class.java
        )
    }

    /**
     * Takes no user id; tasks are requested by project id alone.
     */
    override fun getProjectTasks(id: Long) {
        val params = HashMap<String, Any>()
        params["project_id"] = id
        performGetRequestAsync("api/dev/getProjectTasks", params, TaskEntity::class.java)
    }

    @Throws(ResponseParsingException::class)
    override fun getTimeTrackerEntrySync(startDate: String, endDate: String): NetworkStackResponse<out BaseEntity> {
        val params = HashMap<String, Any>()
        params["user_id"] = ProfileHelper.getUserId(mContext)
        params["start_date"] = startDate
        params["end_date"] = endDate
        return performPostRequestSync(
            "https://tracker.example/index.php/?route=api/dev/getTimeCardData", params, TimeCardEntity::class.java
        )
    }

    /**
     * The caller's map is posted unchanged and no entity class is given, unlike the fetch calls.
     */
    override fun addOrUpdateTimeTrackerEntry(params: HashMap<String, Any>) {
        performPostRequestAsync("https://tracker.example/index.php/?route=api/dev/manageTimeTrackerEntry", params)
    }

    override fun deleteTimeTrackerEntry(id: Long) {
        val params = HashMap<String, Any>()
        // The entry id goes out under the task_id key.
        params["task_id"] = id
        performPostRequestAsync("https://tracker.example/index.php/?route=api/dev/deleteTimeTrackerEntry", params)
    }

    constructor(context: Context) : super(context)
}
