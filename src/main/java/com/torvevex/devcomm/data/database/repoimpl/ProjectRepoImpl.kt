package com.torvevex.devcomm.data.database.repoimpl

import android.content.Context
import com.torvevex.devcomm.data.database.AppDatabase
import com.torvevex.devcomm.data.database.entity.Project
import com.torvevex.devcomm.data.database.repo.ProjectRepo

/**
 * Passes Project reads and writes straight to projectDao from AppDatabase; the bulk replace clears
 * the table and then inserts the given list.
 */
class ProjectRepoImpl(context: Context) : ProjectRepo {

    val projectDao = AppDatabase.getInstance(context)!!.projectDao()

    override fun insert(model: Project) {
        projectDao.insert(model)
    }

    override fun getProjectById(id: Long): Project? {
        return projectDao.getProjectById(id)
    }

    override fun getProjects(): List<Project> {
        return projectDao.getProjects()
    }

    override fun replaceAllProjects(models: List<Project>) {
        // An empty models list leaves the table empty.
        projectDao.clearAll()
        projectDao.insertAll(models)
    }
}
