/*
 * Holds a Google API error body: a numeric code, status text, a message and a list of detailed
 * errors.
 */
package com.torvevex.devcomm.data.network.entity.entity

data class GoogleAuthErrorEntity(
    val code: Int,
    val errors: List<GoogleAuthErrorModel>,
    val message: String,
    val status: String
)
