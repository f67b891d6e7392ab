/*
 * Refreshes the locally stored project list from the network inside a JobIntentService job, then
 * announces completion on the EventBus. startService enqueues the job, and handleWork fetches all
 * projects synchronously. On a successful response it replaces every stored project with the
 * returned list.
 */
package com.torvevex.devcomm.services

import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

import com.torvevex.devcomm.data.database.RepositoryFactory
import com.torvevex.devcomm.data.network.NetworkFactory
import com.torvevex.devcomm.data.network.entity.entity.ProjectEntity
import com.torvevex.devcomm.events.AppSyncEvent

import org.greenrobot.eventbus.EventBus

class SyncProjectService : BaseJobIntentService() {

    override fun handleWork(context: Context) {
        try {
            val projectController = NetworkFactory.getProjectController(context)
            val response = projectController.getAllProjectsSync()
            response?.let {
                if (response.isSuccess) {
                    val projectEntity = response.result as ProjectEntity?
                    val projectRepository = RepositoryFactory.getProjectRepository(context)
                    projectRepository.replaceAllProjects(projectEntity?.projects?.projectList!!)
                }
            }
        } catch (e: Exception) {
            // Any failure is only printed, so the sync event below still goes out. This includes a
            // network error and the NullPointerException that the !! throws when the entity or its
            // project list is null.
            e.printStackTrace()
        }

        // Posted whether or not the refresh succeeded, so EVENT_PROJECT_SYNC does not prove the
        // stored projects changed.
        EventBus.getDefault().post(AppSyncEvent(BaseJobIntentService.EVENT_PROJECT_SYNC))
    }

    companion object {
        fun startService(context: Context) {
            JobIntentService.enqueueWork(context, SyncProjectService::class.java, ServiceId.JOB_ID_PROJECTS,
                    Intent())
        }
    }
}
