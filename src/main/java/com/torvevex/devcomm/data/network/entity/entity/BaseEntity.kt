/*
 * Holds the status, message and method fields response entities share, defaulting to 0 or empty,
 * and prints them in toString.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.google.gson.annotations.SerializedName

open class BaseEntity(
    @SerializedName("status") val status: Int = 0,
    @SerializedName("message") val message: String = "",
    @SerializedName("method") val method: String = ""
) {

    override fun toString(): String {
        return "BaseEntity(status=$status, message='$message', method='$method')"
    }
}
