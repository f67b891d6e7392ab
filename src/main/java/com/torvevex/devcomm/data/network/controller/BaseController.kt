/*
 * Declares the listener setters that every controller inherits; BaseControllerImpl keeps one of
 * each, and a later call replaces the earlier one.
 */
package com.torvevex.devcomm.data.network.controller

import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.networklib.listener.ErrorListener
import com.torvevex.networklib.listener.ResponseListener

interface BaseController {
    fun setResponseListener(responseListener: ResponseListener<BaseEntity>)
    fun setErrorListener(errorListener: ErrorListener)
}
