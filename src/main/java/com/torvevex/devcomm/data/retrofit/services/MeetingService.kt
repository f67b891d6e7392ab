/*
 * Declares Retrofit calls to list, fetch, add, update, confirm and delete meetings. Add and update
 * take a free-form map of form fields. The other calls name their fields, so the meeting_id and
 * status keys are fixed here.
 */
package com.torvevex.devcomm.data.retrofit.services

import com.torvevex.devcomm.data.network.entity.entity.BaseEntity
import com.torvevex.devcomm.data.network.entity.entity.MeetingEntity
import com.torvevex.devcomm.data.network.entity.entity.MeetingListEntity
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MeetingService {

    @GET("?route=apiv2/meeting/get")
    fun getMeetings(): Call<MeetingListEntity>

    /**
     * Uses the same route as getMeetings and differs only by the meeting_id query. The reply is
     * parsed as a single MeetingEntity rather than a MeetingListEntity.
     */
    @GET("?route=apiv2/meeting/get")
    fun getById(@Query("meeting_id") meetingId: Long): Call<MeetingEntity>

    @FormUrlEncoded
    @POST("?route=apiv2/meeting/add")
    fun add(@FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): Call<MeetingEntity>

    @FormUrlEncoded
    @POST("?route=apiv2/meeting/update")
    fun update(@FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): Call<MeetingEntity>

    @FormUrlEncoded
    @POST("?route=apiv2/meeting/updateConfirmation")
    fun updateConfirmation(
        @Field("meeting_id") meetingId: Long,
        @Field("status") status: String): Call<MeetingEntity>

    @FormUrlEncoded
    @POST("?route=apiv2/meeting/delete")
    fun delete(@Field("meeting_id") meetingId: Long): Call<BaseEntity>

}
