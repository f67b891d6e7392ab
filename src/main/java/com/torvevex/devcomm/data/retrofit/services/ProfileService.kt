/*
 * Declares the logout call, a POST with no body or parameters that returns BaseEntity.
 */
package com.torvevex.devcomm.data.retrofit.services

import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import retrofit2.Call
import retrofit2.http.POST

interface ProfileService {

    @POST("?route=apiv2/auth/logout")
    fun logout(): Call<BaseEntity>

}
