/*
 * Declares one GET call for zones.json, resolved against the configured base URL.
 */
package com.torvevex.devcomm.data.retrofit.services

import com.torvevex.devcomm.data.network.entity.entity.ZonesBaseEntity
import retrofit2.Call
import retrofit2.http.GET

interface CovidService {

    @GET("zones.json")
    fun getZones(): Call<ZonesBaseEntity>

}
