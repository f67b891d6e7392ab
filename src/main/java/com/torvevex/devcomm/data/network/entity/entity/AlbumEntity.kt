/*
 * Parses an album list from the response's values array, plus BaseEntity's status fields.
 */
package com.torvevex.devcomm.data.network.entity.entity

import com.torvevex.devcomm.data.database.entity.Album
import com.google.gson.annotations.SerializedName

data class AlbumEntity(@SerializedName("values") val albumList: List<Album>) : BaseEntity()
