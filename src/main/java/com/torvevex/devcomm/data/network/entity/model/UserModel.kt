/*
 * Gson model that carries only a user id, read from the "id" key.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.google.gson.annotations.SerializedName

data class UserModel(@SerializedName("id") val id: Long)
