/*
 * Maps MeetingMemberStatus to and from its enum constant name for Room.
 */
package com.torvevex.devcomm.data.database.converter

import androidx.room.TypeConverter
import com.torvevex.devcomm.constants.MeetingMemberStatus

class MeetingMemberStatusConverter {
    @TypeConverter
    fun fromString(status: String): MeetingMemberStatus {
        // The match is exact and case-sensitive; a string naming no constant makes first throw
        // NoSuchElementException.
        return MeetingMemberStatus.values().first {
            it.name == status
        }
    }

    @TypeConverter
    fun toString(status: MeetingMemberStatus): String {
        return status.name
    }
}
