/*
 * Holds one album read from snake_case JSON keys. Every field has a default, so Kotlin generates a
 * no-argument constructor, and any key absent from the JSON leaves an empty string or a zero id.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable works because every field is a String or Long.
 */
data class AlbumModel(
    @SerializedName("id")
    val id: Long=0,
    @SerializedName("album_cover")
    val albumCover:String="",
    @SerializedName("album_link")
    val albumLink:String="",
    @SerializedName("description")
    val description:String="",
    @SerializedName("end_date")
    val endDate:String="",
    @SerializedName("start_date")
    val startDate:String="",
    @SerializedName("title")
    val title:String="",
    @SerializedName("venue_location")
    val venueLocation:String="",
    @SerializedName("venue_name")
    val venueName:String=""
): Serializable
