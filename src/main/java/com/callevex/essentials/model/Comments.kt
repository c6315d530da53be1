/*
 * Parcelable holder of one nullable comment string; the parcel holds only that string, so a null
 * comment reads back as null.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class Comments(
    val comment: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(comment)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Comments> {
        override fun createFromParcel(parcel: Parcel) = Comments(parcel.readString())

        override fun newArray(size: Int): Array<Comments?> = arrayOfNulls(size)
    }
}
