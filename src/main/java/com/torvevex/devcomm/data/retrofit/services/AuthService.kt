/*
 * Declares the login call, which posts the given map as form-encoded fields and parses the reply
 * into a LoginEntity.
 */
package com.torvevex.devcomm.data.retrofit.services

import com.torvevex.devcomm.data.network.entity.entity.LoginEntity
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AuthService {

    @FormUrlEncoded
    @POST("?route=apiv2/auth/login")
    fun login(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Call<LoginEntity>

}
