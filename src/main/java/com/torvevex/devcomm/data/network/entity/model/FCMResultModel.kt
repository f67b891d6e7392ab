/*
 * Keeps the message_id string, with its JSON key taken from the property name.
 */
package com.torvevex.devcomm.data.network.entity.model

data class FCMResultModel(
    val message_id: String
)
