/*
 * Reads the JSON "values" key of a login response into the user's contact record.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.database.entity.Contact
import com.google.gson.annotations.SerializedName

data class LoginEntity(
    @SerializedName("values")
    val userModel: Contact
) : BaseEntity()
