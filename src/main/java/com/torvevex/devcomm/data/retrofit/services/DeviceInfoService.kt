/*
 * Declares one call that posts device details, given as a map of form fields, and returns a
 * BaseEntity.
 */
package com.torvevex.devcomm.data.retrofit.services

import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DeviceInfoService {

    @FormUrlEncoded
    @POST("?route=apiv2/device_info/addDeviceInfo")
    fun updateDeviceInfo(
        @FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): Call<BaseEntity>

}
