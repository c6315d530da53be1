package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

/** A reason in the quit-workout dialog's list: the row shows it, the workout call sends it as "reason". */
data class WorkoutFeedBackList(
    val reason: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(reason)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<WorkoutFeedBackList> {
        override fun createFromParcel(parcel: Parcel) = WorkoutFeedBackList(parcel.readString())

        override fun newArray(size: Int): Array<WorkoutFeedBackList?> = arrayOfNulls(size)
    }
}
