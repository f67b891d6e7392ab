/*
 * Generic Room write operations that every DAO here inherits; inserts and updates use REPLACE, so
 * a conflicting row is replaced by the new one.
 */
package com.torvevex.devcomm.data.database.dao

import androidx.room.Insert
import androidx.room.OnConflictStrategy.Companion.REPLACE
import androidx.room.Update

interface BaseDao<T> {
    @Insert(onConflict = REPLACE)
    fun insert(model: T): Long

    @Insert(onConflict = REPLACE)
    fun insertAll(models: List<T>)

    @Update(onConflict = REPLACE)
    fun update(model: T): Int

    @Update(onConflict = REPLACE)
    fun updateAll(models: List<T>)
}
