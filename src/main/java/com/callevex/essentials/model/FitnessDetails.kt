/*
 * Wraps status, show and message with an optional FitnessDetailsData payload. It writes three
 * strings, then a 1 or 0 flag, and for 1 the nested object. createFromParcel reads the same fields
 * in the same order.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class FitnessDetails(
    val status: String?,
    val show: String?,
    val message: String?,
    val data: FitnessDetailsData?
) :
    Parcelable {

    override fun toString(): String {
        return "FitnessDetails(status=$status, show=$show, message=$message, data=$data)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
        // Presence flag followed by the nested object
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FitnessDetails> {
        override fun createFromParcel(parcel: Parcel): FitnessDetails {
            // Arguments are evaluated left to right, so the three strings are read before the
            // flag. With flag 0 nothing further is consumed and data is null.
            return FitnessDetails(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) FitnessDetailsData.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<FitnessDetails?> {
            return arrayOfNulls(size)
        }
    }

}
