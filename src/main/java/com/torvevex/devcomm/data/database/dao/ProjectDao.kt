/*
 * Room DAO for the projects table, keyed by projectId.
 */
package com.torvevex.devcomm.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.Project

@Dao
interface ProjectDao:BaseDao<Project>{

    /**
     * Sorted by projectId, latest first.
     */
    @Query("select * from projects order by projectId desc")
    fun getProjects(): List<Project>

    /**
     * Returns null when no project has this id.
     */
    @Query("select * from projects where projectId = :id")
    fun getProjectById(id: Long): Project?

    @Query("delete from projects")
    fun clearAll()
}
