/*
 * Response wrapping TimeOffHours under "values"; no SerializedName is needed because the property
 * name matches the key.
 */
package com.torvevex.devcomm.data.network.entity.entity

data class TimeOffHoursEntity(
        val values: TimeOffHours
) : BaseEntity()
