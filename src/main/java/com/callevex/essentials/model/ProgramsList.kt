/*
 * Wraps a single nullable text string that is written to and read back from a Parcel. A null text
 * stays null after the round trip.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class ProgramsList(
    val text: String?
) : Parcelable {
    override fun toString(): String {
        return "ProgramsList(text=$text)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
    }

    companion object CREATOR : Parcelable.Creator<ProgramsList> {
        override fun createFromParcel(parcel: Parcel): ProgramsList {
            return ProgramsList(parcel.readString())
        }

        override fun newArray(size: Int): Array<ProgramsList?> {
            return arrayOfNulls(size)
        }
    }
}
