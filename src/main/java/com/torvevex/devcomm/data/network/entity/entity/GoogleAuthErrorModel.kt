/*
 * One detailed entry in a Google API error list, giving its domain, reason and message.
 */
package com.torvevex.devcomm.data.network.entity.entity

data class GoogleAuthErrorModel(
    val domain: String,
    val message: String,
    val reason: String
)
