/*
 * Holds a leave summary that Gson decodes from JSON, with one Float per snake_case key, so
 * fractional values such as 0.5 survive parsing. The counts are kept exactly as received: nothing
 * here checks or recomputes totals, so totalUsed need not equal the sum of the used fields.
 */
package com.torvevex.devcomm.data.network.entity.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter defaults to 0f, so Kotlin emits a no-argument constructor, and a key missing
 * from the response reads as 0f. Serializable lets the whole object go through Java serialization
 * as one unit.
 */
data class LeaveInfoModel(
        @SerializedName("total_leaves")
        val totalLeaves: Float = 0f,
        @SerializedName("used_leaves")
        val usedLeaves: Float = 0f,
        @SerializedName("balance_leaves")
        val balanceLeaves: Float = 0f,
        @SerializedName("used_sick_leaves")
        val usedSickLeaves: Float = 0f,
        @SerializedName("pending_sick_leaves")
        val pendingSickLeaves: Float = 0f,
        @SerializedName("pending_paid_leaves")
        val pendingPaidLeaves: Float = 0f,
        @SerializedName("pending_casual_leaves")
        val pendingCasualLeaves: Float = 0f,
        @SerializedName("pending_balance")
        val pendingBalance: Float = 0f,
        @SerializedName("total_used")
        val totalUsed: Float = 0f,
        @SerializedName("total_pending")
        val totalPending: Float = 0f,
        @SerializedName("available_sick_leaves")
        val availableSickLeaves: Float = 0f,
        @SerializedName("available_paid_leaves")
        val availablePaidLeaves: Float = 0f,
        @SerializedName("available_casual_leaves")
        val availableCasualLeaves: Float = 0f,
        @SerializedName("available_balance")
        val availableBalance: Float = 0f,
        @SerializedName("total_available")
        val totalAvailable: Float = 0f,
        @SerializedName("balance")
        val balance: Float = 0f,
        @SerializedName("casual_leave")
        val casualLeave: Float = 0f,
        @SerializedName("paid_leave")
        val paidLeave: Float = 0f,
        @SerializedName("sick_leave")
        val sickLeave: Float = 0f,
        @SerializedName("used_balance")
        val usedBalance: Float = 0f,
        @SerializedName("used_casual_leaves")
        val usedCasualLeaves: Float = 0f,
        @SerializedName("used_paid_leaves")
        val usedPaidLeaves: Float = 0f


): Serializable
