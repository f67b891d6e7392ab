/*
 * Gson maps a JSON object's "zones" array onto a list of Zones models.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.network.entity.model.Zones
import com.google.gson.annotations.SerializedName

data class ZonesBaseEntity (

        @SerializedName("zones")
        val zones: List<Zones>

)
