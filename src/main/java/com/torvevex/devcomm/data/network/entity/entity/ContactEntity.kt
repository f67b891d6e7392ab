/*
 * Reads the JSON "values" array of a response into a list of contacts, where any element may be
 * null.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.database.entity.Contact
import com.google.gson.annotations.SerializedName

data class ContactEntity(
    @SerializedName("values")
    val contacts: List<Contact?>
) : BaseEntity()
