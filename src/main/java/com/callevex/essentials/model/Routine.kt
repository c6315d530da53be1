/*
 * Parcelable holder of a single nullable name; the parcel carries only that string, and null
 * unparcels as null.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class Routine(
    val name: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Routine> {
        override fun createFromParcel(parcel: Parcel) = Routine(parcel.readString())

        override fun newArray(size: Int): Array<Routine?> = arrayOfNulls(size)
    }
}
