/*
 * Room entity and Gson model for one row of albums. JSON keys map to fields through
 * SerializedName, and start_date is both the JSON key and the column name. Every field has a
 * default, so the class can be built with no arguments. Start and end times are stored as text,
 * and the millis getters parse them on each read.
 */
package com.torvevex.devcomm.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Entity(tableName = "albums")
class Album(
        @PrimaryKey
        @SerializedName("album_id")val id:Long=0,
        @SerializedName("cover_image")val albumCover:String="",
        @SerializedName("link")val albumLink:String="",
        @SerializedName("description")val description:String="",
        @ColumnInfo(name = "start_date")
        @SerializedName("start_date")val startTime:String="",
        @SerializedName("end_date")val endTime:String="",
        @SerializedName("title")val title:String="",
        @SerializedName("venue_location")val venueLocation:String="",
        @SerializedName("venue_name")val venueName:String=""
) : Serializable {

    val startTimeMillis: Long
        get() {
            // Parses with yyyyMMddHHmmssFormat; AlbumDao.getByDates compares this same text, so
            // its bounds must use the same format.
            return CalendarUtils.parse(startTime, CalendarUtils.yyyyMMddHHmmssFormat).time
        }
    val endTimeMillis: Long
        get() {
            return CalendarUtils.parse(endTime, CalendarUtils.yyyyMMddHHmmssFormat).time
        }

    /**
     * Lists every constructor field, with string values wrapped in quotes.
     */
    override fun toString(): String {
        return "Album(id=$id, albumCover='$albumCover', albumLink='$albumLink', description='$description', startTime='$startTime', endTime='$endTime', title='$title', venueLocation='$venueLocation', venueName='$venueName')"
    }
}
