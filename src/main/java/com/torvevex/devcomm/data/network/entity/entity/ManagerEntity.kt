/*
 * Response carrying a nullable list of ManagerModel values next to the fields inherited from
 * BaseEntity.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.ManagerModel

data class ManagerEntity(
        val values: ArrayList<ManagerModel>? = null
):BaseEntity()
{
    /**
     * Generated data-class toString skips inherited fields, so message, status and method are
     * added here by hand.
     */
    override fun toString(): String {
        return "ManagerEntity(message=$message, status=$status, method=$method, values=$values)"
    }
}
