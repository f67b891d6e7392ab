/*
 * Signals a 401 response; AuthorizationInterceptor throws it.
 */
package com.torvevex.devcomm.data.retrofit.exception

import java.io.IOException

class AuthException : IOException()
