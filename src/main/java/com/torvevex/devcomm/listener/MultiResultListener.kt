/*
 * Callback that delivers two results of independent types in a single call.
 */
package com.torvevex.devcomm.listener

interface MultiResultListener<Q, T> {

    fun onResult(result1 : Q, result2 : T)
}
