/*
 * Room entity and Gson model for one row of dev_tracker_events. event holds the kind, and
 * DevTrackerEventDao filters on 'holidays' and 'leaves'; start and end are the Long times compared
 * against query ranges. In the leaves query employeeId is matched to Contact.id, and officeId
 * scopes holidays, where a null officeId matches every office. titleText gives a display form of
 * title.
 */
package com.torvevex.devcomm.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * id is the primary key; an id of 0 lets the database assign the next free one.
 */
@Entity(tableName = "dev_tracker_events")
data class DevTrackerEvent(@PrimaryKey(autoGenerate = true) @SerializedName("id") var id:Long=0,
                           @SerializedName("employee_id") var employeeId:Long,
                                    @SerializedName("title") var title:String?,
                                    @SerializedName("start") var start:Long?,
                                    @SerializedName("end") var end:Long?,
                                    @SerializedName("allDay") var allDay:Boolean,
                                    @SerializedName("backgroundColor") var backgroundColor:String?,
                                    @SerializedName("event") var event:String?,
                           @SerializedName("office_id") var officeId:Short?,
                           @SerializedName("leave_type") var leaveType:String?,
                                    @SerializedName("extras") var extras:String?) : Serializable {

val titleText:String
    get() {
        // A null title becomes an empty string; "- Baroda" is removed first and then "-
        // Nashville", each only when it ends the text, so "Diwali - Baroda" becomes "Diwali " with
        // the space kept.
        return (title?:"").removeSuffix("- Baroda").removeSuffix("- Nashville")
    }
}
