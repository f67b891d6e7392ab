/*
 * Supplies AuthService proxies built on the public Retrofit instance; each read of authService
 * creates a new proxy.
 */
package com.torvevex.devcomm.data.retrofit.manager

import com.torvevex.devcomm.data.retrofit.services.AuthService

object RetrofitPublicClient {

    /**
     * Captured once when the object is first used, so all proxies share this Retrofit.
     */
    private val retrofit = RetrofitFactory.publicClient

    private fun <T> createService(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }

    val authService: AuthService
        get() = createService(AuthService::class.java)
}
