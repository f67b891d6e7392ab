/*
 * Holds CODE_SUCCESS, the status isSuccess requires; JvmName fixes the Java class name to
 * WebResponseHandlerKt.
 */
@file:JvmName("WebResponseHandlerKt")

package com.torvevex.devcomm.data.network

const val CODE_SUCCESS = "1"
