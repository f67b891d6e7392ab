/*
 * Callback for connection attempts, where onError carries a message string.
 */
package com.torvevex.devcomm.tools

interface ConnectionListener {
    fun onConnect()
    fun onError(message: String)
}
