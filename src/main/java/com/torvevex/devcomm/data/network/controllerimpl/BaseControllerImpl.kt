/*
 * Builds and sends HTTP requests for the controller implementations on top of the networklib
 * WebRequestBuilder. Each request gets a fresh header map with Basic credentials and, when asked,
 * the stored auth token. Async helpers pass their Task to getAsObjectAsync, which attaches
 * whichever listeners are set at that moment. Sync helpers return the parsed NetworkStackResponse
 * directly. GET helpers always target the index endpoint with the route as a parameter, while POST
 * helpers use the given url as it stands.
 */
package com.torvevex.devcomm.data.network.controllerimpl

import android.content.Context

import com.torvevex.devcomm.data.network.controller.BaseController
import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.utils.encryption.Base64Util
import com.torvevex.networklib.exception.ResponseParsingException
import com.torvevex.networklib.handler.WebRequestBuilder
import com.torvevex.networklib.listener.ErrorListener
import com.torvevex.networklib.listener.ResponseListener
import com.torvevex.networklib.model.NetworkStackResponse
import com.torvevex.networklib.stack.AndroidNetworkingStack
import com.torvevex.networklib.task.Task
import com.orhanobut.logger.Logger

open class BaseControllerImpl(val mContext: Context) : BaseController {
    /**
     * These stay null until set; getAsObjectAsync checks them when a request is made, so they must
     * be set before calling a request method to receive its result.
     */
    private var responseListener: ResponseListener<BaseEntity>? = null
    private var errorListener: ErrorListener? = null

    override fun setResponseListener(responseListener: ResponseListener<BaseEntity>) {
        this.responseListener = responseListener
    }

    override fun setErrorListener(errorListener: ErrorListener) {
        this.errorListener = errorListener
    }

    protected fun getHeaderParams(): MutableMap<String, Any> {
        val headers = hashMapOf<String, Any>()
        // Base64 of a user:password string, sent as Basic authorization on every request built
        // here.
        val credential = Base64Util.encode("API_USER:API_PASSWORD")
        headers["Authorization"] = "Basic $credential"
        headers["content-type"] = "application/x-www-form-urlencoded"
        headers["Access-Control-Allow-Origin"] = true

        return headers
    }

    private fun getHeaders(needAuthHeaders: Boolean): MutableMap<String, Any> {
        // getHeaderParams returns a new map on each call, so adding the auth token here does not
        // carry over into other requests.
        val headers = getHeaderParams()
        if (needAuthHeaders) {
            headers["auth-token"] = ProfileHelper.getAuthToken(mContext).toString()
            // Only header names are logged in either branch, never their values.
            Logger.d(headers.keys)
        } else {
            Logger.d(headers.keys)
        }

        return headers
    }

    @JvmOverloads
    fun asyncRequestBuilder(
        url: String,
        needAuthHeaders: Boolean = false
    ): WebRequestBuilder {
        // Async requests turn the progress and error dialog flags on; syncRequestBuilder differs
        // only in turning both off.
        return WebRequestBuilder(
            mContext,
            url
        ).setNetworkStack(AndroidNetworkingStack::class.java)
            .setHeader(getHeaders(needAuthHeaders))
            .setShowProgressDialog(true)
            .setShowErrorDialog(true)
            .setHandleError(true)
            .setDebug(false)
    }

    @JvmOverloads
    fun syncRequestBuilder(
        url: String,
        needAuthHeaders: Boolean = false
    ): WebRequestBuilder {
        return WebRequestBuilder(
            mContext,
            url
        ).setNetworkStack(AndroidNetworkingStack::class.java)
            .setHeader(getHeaders(needAuthHeaders))
            .setShowProgressDialog(false)
            .setShowErrorDialog(false)
            .setHandleError(true)
            .setDebug(false)
    }

    protected fun getAsObjectAsync(
        builder: WebRequestBuilder,
        cls: Class<out BaseEntity>
    ): Task<out BaseEntity> {
        // The success wrapper reads responseListener when the response arrives, so replacing it
        // later redirects delivery; if it is null now, no success listener is attached at all. The
        // error listener, by contrast, is fixed as it is at this moment.
        val task = builder.build().getAsObjectAsync(cls)
        if (responseListener != null) {
            task.addOnSuccessListener(object : ResponseListener<BaseEntity> {
                override fun onResponse(entity: BaseEntity) {
                    responseListener?.onResponse(entity)
                }
            })
        }

        if (errorListener != null) {
            task.addOnErrorListener(errorListener!!)
        }

        return task
    }

    // The route is passed as a query parameter to the index endpoint
    protected fun performGetRequestAsync(
        url: String, params: MutableMap<String, Any> = hashMapOf(),
        cls: Class<out BaseEntity> = BaseEntity::class.java
    ) {
        // This writes into the caller's map, so a map that was passed in keeps the route entry
        // after the call; the default map is new on each call.
        params["route"] = url

        val builder: WebRequestBuilder = asyncRequestBuilder("https://api.example/index.php/")
            .setRequestMethod(WebRequestBuilder.RequestMethod.GET)
            .setRequestParams(params)

        getAsObjectAsync(builder, cls)
    }

    protected fun performPostRequestAsync(
        url: String, params: MutableMap<String, Any>,
        cls: Class<out BaseEntity> = BaseEntity::class.java
    ) {
        // Sends the request without the auth-token header.
        performPostRequestAsync(url, false, params, cls)
    }

    protected fun performPostRequestAsync(
        url: String, needAuthHeaders: Boolean, params: MutableMap<String, Any>,
        cls: Class<out BaseEntity> = BaseEntity::class.java
    ) {
        // Params go out as a JSON body; when needAuthHeaders is true, the stored auth token is
        // added to the headers.
        val builder: WebRequestBuilder =
            asyncRequestBuilder(url, needAuthHeaders)
                .setRequestMethod(WebRequestBuilder.RequestMethod.POST)
                .setRequestJSON(params)

        getAsObjectAsync(builder, cls)
    }

    @Throws(ResponseParsingException::class)
    protected fun performGetRequestSync(
        url: String, params: MutableMap<String, Any> = hashMapOf(),
        cls: Class<out BaseEntity> = BaseEntity::class.java
    ): NetworkStackResponse<out BaseEntity> {
        // Route handling matches the async GET, including the write into the caller's map, but the
        // parsed response or a ResponseParsingException comes back to the caller instead of going
        // to the listeners.
        params["route"] = url

        return syncRequestBuilder("https://api.example/index.php/")
            .setRequestMethod(WebRequestBuilder.RequestMethod.GET)
            .setRequestParams(params)
            .build()
            .getAsObject(cls)
    }

    @Throws(ResponseParsingException::class)
    protected fun performPostRequestSync(
        url: String, params: MutableMap<String, Any>,
        cls: Class<out BaseEntity> = BaseEntity::class.java
    ): NetworkStackResponse<out BaseEntity> {
        // The url is used as given, and no auth-token header is added because syncRequestBuilder
        // is called with its default.
        return syncRequestBuilder(url)
            .setRequestMethod(WebRequestBuilder.RequestMethod.POST)
            .setRequestJSON(params)
            .build()
            .getAsObject(cls)
    }
}
