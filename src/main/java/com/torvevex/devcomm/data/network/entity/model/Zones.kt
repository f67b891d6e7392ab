/*
 * Gson-mapped record placing one district within a state and a zone, with district and state
 * codes, a source and last-updated text. Every field is a non-null String with no default.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.google.gson.annotations.SerializedName

data class Zones (

    @SerializedName("district")
    val district : String,

    @SerializedName("districtcode")
    val districtCode : String,


    @SerializedName("lastupdated")
    val lastUpdated : String,

    @SerializedName("source")
    val source : String,

    @SerializedName("state")
    val state : String,


    @SerializedName("statecode")
    val stateCode : String,

    @SerializedName("zone")
    val zone : String



){
    /**
     * Lists all seven fields by name in declaration order.
     */
    override fun toString(): String {
        return "Zones(district=$district, districtCode=$districtCode, lastUpdated=$lastUpdated, source=$source, state=$state, stateCode=$stateCode, zone=$zone)"
    }
}
