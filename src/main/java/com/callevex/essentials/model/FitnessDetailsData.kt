/*
 * Holds a week's id and label with a non-null list of SessionDetail entries. It is parceled as two
 * strings, a size, and each session written by SessionDetail's own writeToParcel. The reader
 * rebuilds the list by calling SessionDetail.CREATOR that many times.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class FitnessDetailsData(
    val id: String?,
    val week: String?,
    val session_detail : ArrayList<SessionDetail>
) : Parcelable {

    override fun toString(): String {
        return "FitnessDetailsData(id=$id, week=$week, session_detail=$session_detail)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(week)
        // No presence flag precedes the size because the list is non-null. An empty list writes
        // just 0 and reads back as an empty list.
        parcel.writeInt(session_detail.size)
        for (item in session_detail) {
            item.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FitnessDetailsData> {
        override fun createFromParcel(parcel: Parcel): FitnessDetailsData {
            val id = parcel.readString()
            val week = parcel.readString()
            val size = parcel.readInt()
            val sessionDetail = ArrayList<SessionDetail>(size)
            repeat(size) {
                sessionDetail.add(SessionDetail.CREATOR.createFromParcel(parcel))
            }
            return FitnessDetailsData(id, week, sessionDetail)
        }

        override fun newArray(size: Int): Array<FitnessDetailsData?> {
            return arrayOfNulls(size)
        }
    }

}
