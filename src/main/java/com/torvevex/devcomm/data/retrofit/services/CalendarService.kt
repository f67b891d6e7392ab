/*
 * Declares two GET calls. One fetches calendar data for a start and end date sent as query
 * parameters, and the other fetches the album list without parameters.
 */
package com.torvevex.devcomm.data.retrofit.services

import com.torvevex.devcomm.data.network.entity.entity.AlbumEntity
import com.torvevex.devcomm.data.network.entity.entity.CalendarResponseEntity
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface CalendarService {

    @GET("?route=api/dev/getCalendarData")
    fun getCalendarEvents(@Query("start_date") startDate: String,
                          @Query("end_date") endDate: String): Call<CalendarResponseEntity>

    @GET("?route=apiv2/album/get")
    fun getAlbumList(): Call<AlbumEntity>

}
