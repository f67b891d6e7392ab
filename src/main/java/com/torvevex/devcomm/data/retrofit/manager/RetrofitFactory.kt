/*
 * Builds the Retrofit instances for the app's APIs, each with lenient Gson parsing and main-thread
 * callbacks. Every property is a getter, so each access builds a new Retrofit and OkHttpClient
 * instead of reusing a shared one.
 */
package com.torvevex.devcomm.data.retrofit.manager

import android.os.Handler
import android.os.Looper
import com.torvevex.devcomm.data.retrofit.interceptor.AuthorizationInterceptor
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    /**
     * Built the same way as privateClient, including the AuthorizationInterceptor.
     */
    val publicClient: Retrofit
        get() = getRetrofitBuilder("https://tracker.example/index.php/")
            .client(publicOkHttpClient)
            .build()

    val privateClient: Retrofit
        get() = getRetrofitBuilder("https://tracker.example/index.php/")
            .client(privateOkHttpClient)
            .build()

    /**
     * Uses the plain builder, so its requests pass through no AuthorizationInterceptor.
     */
    val covidClient: Retrofit
        get() = getRetrofitBuilder("https://api.covid19india.org/")
            .client(okHttpClientBuilder.build())
            .build()

    private val publicOkHttpClient: OkHttpClient
        get() = okHttpClientBuilder
            .addInterceptor(AuthorizationInterceptor())
            .build()

    private val privateOkHttpClient: OkHttpClient
        get() = okHttpClientBuilder
            .addInterceptor(AuthorizationInterceptor())
            .build()

    /**
     * Returns a new builder with 20-second timeouts on each access, so an interceptor added for
     * one client never leaks into another.
     */
    private val okHttpClientBuilder: OkHttpClient.Builder
        get() = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)


    private fun getRetrofitBuilder(url: String): Retrofit.Builder {
        // Lenient Gson accepts slightly malformed JSON, for example unquoted names, that strict
        // parsing would reject.
        val gson = GsonBuilder().setLenient().create()
        return Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create(gson))
            // Callbacks on the main thread, as Retrofit does by itself only when it detects a Dalvik VM
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
    }

}
