/*
 * Gson reads the JSON key Image into profileImage, which is empty when the key is absent.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.google.gson.annotations.SerializedName

data class GenericModel(
    @SerializedName("Image")
    val profileImage: String = ""
)
