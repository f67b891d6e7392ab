/*
 * Supplies CovidService proxies from the covid Retrofit instance, which sends no
 * AuthorizationInterceptor.
 */
package com.torvevex.devcomm.data.retrofit.manager

import com.torvevex.devcomm.data.retrofit.services.CovidService

import retrofit2.Retrofit

object RetrofitCovidClient {
    private val retrofit: Retrofit = RetrofitFactory.covidClient

    private fun <T> createService(serviceClass: Class<T>): T {
        return retrofit.create(serviceClass)
    }

    /**
     * Creates a new proxy on each read.
     */
    val covidService: CovidService
        get() = createService(CovidService::class.java)
}
