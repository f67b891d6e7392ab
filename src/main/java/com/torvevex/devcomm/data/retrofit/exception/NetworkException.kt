/*
 * Failure kinds that ErrorException carries; the interceptor raises NO_CONNECTION_ERROR.
 */
package com.torvevex.devcomm.data.retrofit.exception

enum class NetworkException {
  JSON_ERROR,
  AUTH_ERROR,
  SERVER_ERROR,
  UNKNOWN_ERROR,
  NO_CONNECTION_ERROR
}
