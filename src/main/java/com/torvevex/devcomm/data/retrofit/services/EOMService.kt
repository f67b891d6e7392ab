/*
 * Declares two calls: a GET for the EmplOfMonthEntity list, and a form-encoded POST that adds a
 * nomination by sending the nominee id and comment as the fields nominee and comments.
 */
package com.torvevex.devcomm.data.retrofit.services

import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.network.entity.entity.EmplOfMonthEntity
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface EOMService {

    @GET("?route=apiv2/eom/get")
    fun getEmplOfMonthList(): Call<EmplOfMonthEntity>

    @FormUrlEncoded
    @POST("?route=apiv2/eom_nomination/add")
    fun addNomination(@Field("nominee") id: Long,
                      @Field("comments") comment: String): Call<BaseEntity>

}
