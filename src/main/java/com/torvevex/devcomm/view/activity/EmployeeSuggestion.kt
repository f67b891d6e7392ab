/*
 * Holds an employee id and name as a search suggestion that can pass through a Parcel.
 * writeToParcel writes name, id and history flag in that order, and the Parcel constructor must
 * read them in that same order.
 */
package com.torvevex.devcomm.view.activity

import android.os.Parcel
import android.os.Parcelable

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion

class EmployeeSuggestion : SearchSuggestion {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mName)
        dest.writeLong(mId)
        // The boolean is stored as 1 or 0, because it is written as an int.
        dest.writeInt((if (isHistory) 1 else 0))
    }

    override fun describeContents(): Int {
        return 0
    }

    private var mName: String?
    private var mId: Long = 0

    override fun getBody(): String? {
        return mName
    }

    val id: Long
        get() = mId

    /**
     * Not set by the id and name constructor, so new suggestions start as non-history.
     */
    var isHistory: Boolean = false

    constructor(id: Long, suggestion: String) {
        // Stored lowercase, so "Ann Lee" comes back from getBody as "ann lee".
        this.mName = suggestion.lowercase()
        this.mId = id
    }

    constructor(source: Parcel) {
        this.mName = source.readString()
        this.mId = source.readLong()
        this.isHistory = source.readInt() != 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EmployeeSuggestion> = object : Parcelable.Creator<EmployeeSuggestion> {
            override fun createFromParcel(source: Parcel): EmployeeSuggestion {
                return EmployeeSuggestion(source)
            }

            override fun newArray(size: Int): Array<EmployeeSuggestion?> {
                return arrayOfNulls(size)
            }
        }
    }
}
