/*
 * Generic single-method callback that delivers one result of type T.
 */
package com.torvevex.devcomm.listener

interface ResultListener<T> {

    fun onResult(result : T)
}
