package com.torvevex.devcomm.constants

import com.torvevex.devcomm.R

/**
 * Lists attendance states, each with a short code in value, and maps each state to a strong and a
 * light colour resource.
 */
enum class Attendance(val value: String) {
    A(
        "AB"
    ),
    H(
        "HD"
    ),
    P(
        "PR"
    ),
    WH(
        "WH"
    ),
    WO(
        "WO"
    ),
    FO(
        "FO"
    ),
    PENDING(
        "Pending"
    );

    /**
     * Resolves by constant name, so each of the seven states gets its own 500-shade colour.
     */
    val color: Int get() {
        return when (this.name) {
            A.name -> R.color.red_500
            H.name -> R.color.orange_500
            P.name -> R.color.green_500
            WH.name -> R.color.light_blue_500
            WO.name -> R.color.indigo_500
            FO.name -> R.color.deep_purple_500
            PENDING.name -> R.color.blue_grey_500
            else -> R.color.grey_500
        }
    }

    val lightColor: Int get() {
        return when (this.name) {
            A.name -> R.color.red_200
            H.name -> R.color.orange_200
            P.name -> R.color.green_200
            WH.name -> R.color.light_blue_200
            WO.name -> R.color.indigo_200
            FO.name -> R.color.deep_purple_200
            PENDING.name -> R.color.blue_grey_200
            else -> R.color.grey_500
        }
    }

    companion object {
        /**
         * Matches the trimmed input against constant names, not the value codes: " H " gives H,
         * and any other text, including "PENDING", gives PENDING.
         */
        fun getAttendance(attendance: String): Attendance {
            return when (attendance.trim()) {
                A.name -> A
                H.name -> H
                P.name -> P
                WH.name -> WH
                WO.name -> WO
                FO.name -> FO
                else -> PENDING
            }
        }

        /**
         * JvmName keeps this getter from clashing with getValidAttendance on the JVM; each read
         * builds a new list.
         */
        val validAttendance: MutableList<Attendance> @JvmName("validAttendance") get() = getValidAttendance()

        fun getValidAttendance(): MutableList<Attendance> {
            // Returns a fresh mutable copy holding A, H, P and WH in declaration order, so callers
            // may change it without affecting others.
            return values().toMutableList().apply {
                remove(WO)
                remove(FO)
                remove(PENDING)
            }
        }
    }
}
