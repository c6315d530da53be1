/*
 * Wraps a status, show and message with an optional ProgramDetailsData payload, and parcels them
 * as three strings followed by a flagged nested object. createFromParcel reads the same sequence,
 * so adding or reordering a field needs the same change on both sides.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class ExtraExercisesDetails(
    val status: String?,
    val show: String?,
    val message: String?,
    val data: ProgramDetailsData?
) :
    Parcelable {

    override fun toString(): String {
        return "ExtraExercisesDetails(status=$status, show=$show, message=$message, data=$data)"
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

    companion object CREATOR : Parcelable.Creator<ExtraExercisesDetails> {
        override fun createFromParcel(parcel: Parcel): ExtraExercisesDetails {
            // Kotlin evaluates these arguments left to right, which keeps the reads in the written
            // order. A flag of 0 yields null data, and nothing further is read.
            return ExtraExercisesDetails(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) ProgramDetailsData.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<ExtraExercisesDetails?> {
            return arrayOfNulls(size)
        }
    }

}
