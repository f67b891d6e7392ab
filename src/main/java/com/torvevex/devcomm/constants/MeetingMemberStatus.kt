package com.torvevex.devcomm.constants

/**
 * Declaration order fixes each ordinal, so reordering changes any ordinal-based use.
 */
enum class MeetingMemberStatus {
    PENDING,
    YES,
    NO,
    MAYBE
}
