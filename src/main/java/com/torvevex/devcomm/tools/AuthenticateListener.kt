/*
 * Callback that reports an authentication outcome as a boolean status.
 */
package com.torvevex.devcomm.tools

interface AuthenticateListener {
    fun onAuthenticate(status: Boolean)
}
