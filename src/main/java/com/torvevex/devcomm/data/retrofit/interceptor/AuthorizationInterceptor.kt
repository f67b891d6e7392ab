/*
 * Adds authentication headers to every OkHttp request and turns failures into exceptions. It fails
 * before any network call when no connection is available, and after the response when the server
 * returns 401.
 */
package com.torvevex.devcomm.data.retrofit.interceptor

import android.content.Context
import com.torvevex.devcomm.DevCommApplication
import com.torvevex.devcomm.data.preferences.AuthPref
import com.torvevex.devcomm.data.retrofit.exception.AuthException
import com.torvevex.devcomm.data.retrofit.exception.ErrorException
import com.torvevex.devcomm.data.retrofit.exception.NetworkException
import com.torvevex.devcomm.utils.encryption.Base64Util
import com.torvevex.networklib.utils.NetworkUtils
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class AuthorizationInterceptor : Interceptor {
  @Throws(IOException::class)
  override fun intercept(chain: Interceptor.Chain): Response {
    val context: Context = DevCommApplication.getContext()

    if (NetworkUtils.isNetworkAvailable(context).not()) {
      throw ErrorException(NetworkException.NO_CONNECTION_ERROR)
    }

    // Calling header replaces any Authorization value the caller already set.
    val request = chain.request()
        .newBuilder()
        .header("Authorization", getAuthorization())

    // Without a stored token, the request goes out with Basic authorization only.
    val authToken: String? = AuthPref.getAuthToken(context)
    if (authToken != null) {
      request.header("Auth-Token", authToken)
    }

    // Check if access was not denied
    val response: Response = chain.proceed(request.build())

    return if (response.code != 401) {
      response
    } else {
      // The response is closed before throwing so its connection is released.
      response.close()
      throw AuthException()
    }
  }

  companion object {
    private fun getAuthorization(): String = "Basic ${Base64Util.encode("API_USERNAME:API_PASSWORD")}"
  }
}
