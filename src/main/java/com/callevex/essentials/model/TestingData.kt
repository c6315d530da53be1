package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

/** One test: name is its label as the server sends it; distance, time and reps are edited in TestingAdapter. */
data class TestingData(
    var id: String?,
    val name: String?,
    var distance: String?,
    var time: String?,
    var reps: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(distance)
        parcel.writeString(time)
        parcel.writeString(reps)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<TestingData> {
        override fun createFromParcel(parcel: Parcel) = TestingData(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
        )

        override fun newArray(size: Int): Array<TestingData?> = arrayOfNulls(size)
    }
}
