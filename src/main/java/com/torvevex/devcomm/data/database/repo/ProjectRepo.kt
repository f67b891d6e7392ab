/*
 * Declares the store for Project records: insert, bulk replacement, lookup by id, and listing all.
 */
package com.torvevex.devcomm.data.database.repo

import com.torvevex.devcomm.data.database.entity.Project

interface ProjectRepo {

    fun insert(model: Project)

    fun replaceAllProjects(models: List<Project>)

    fun getProjectById(id: Long): Project?

    fun getProjects(): List<Project>?

}
