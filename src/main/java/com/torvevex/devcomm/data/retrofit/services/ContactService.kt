/*
 * Declares Retrofit calls for contacts and profile data: listing contacts, uploading a profile
 * picture as multipart, reading and replacing expertise, updating profile fields and changing the
 * password. Each call is returned unexecuted, and the caller runs it.
 */
package com.torvevex.devcomm.data.retrofit.services

import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.network.entity.entity.ContactEntity
import com.torvevex.devcomm.data.network.entity.entity.ExpertiseEntity
import com.torvevex.devcomm.data.network.entity.entity.ExpertiseRequestEntity
import com.torvevex.devcomm.data.network.entity.entity.GenericEntity
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.Query

interface ContactService {

    @GET("?route=apiv2/contact/get")
    fun getContacts(): Call<ContactEntity>

    @Multipart
    @POST("?route=api/dev/updateProfilePicture")
    fun uploadProfilePicture(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody?>): Call<GenericEntity>

    @GET("?route=apiv2/profile/expertise")
    fun getExpertise(@Query("user_id") id: String): Call<ExpertiseEntity>

    /**
     * Unlike the form calls here, this sends the whole object as the request body through the
     * configured converter.
     */
    @PUT("?route=apiv2/profile/expertise")
    fun updateExpertise(
        @Body expertiseModal: ExpertiseRequestEntity
    ): Call<BaseEntity>

    @FormUrlEncoded
    @POST("?route=apiv2/profile/update")
    fun updateProfile(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): Call<BaseEntity>

    @FormUrlEncoded
    @POST("?route=apiv2/profile/changePassword")
    fun changePassword(@FieldMap params: Map<String, @JvmSuppressWildcards Any>): Call<BaseEntity>

}
