/*
 * An IOException carrying a NetworkException kind, UNKNOWN_ERROR unless one is given, and a
 * mutable BaseEntity result that starts null.
 */
package com.torvevex.devcomm.data.retrofit.exception

import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import java.io.IOException

class ErrorException : IOException {
  var result: BaseEntity? = null
  private var exception = NetworkException.UNKNOWN_ERROR;

  constructor() : super()

  constructor(ex: NetworkException) {
    exception = ex
  }

  fun getException() = exception
}
