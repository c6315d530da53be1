/*
 * Carries status, show and message strings plus an optional ProgramDetailsData, and copies them
 * into and out of an Android Parcel. writeToParcel and CREATOR.createFromParcel must use the same
 * order: three strings, then an int presence marker, then the nested data only when the marker is
 * set.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class ProgramDetails(val status: String?, val show: String?, val message: String?, val data: ProgramDetailsData?) :
    Parcelable {
    override fun toString(): String {
        return "ProgramDetails(status=$status, show=$show, message=$message, data=$data)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
        // A null data field writes only 0; otherwise 1 is written first, and the reader treats any
        // nonzero value as present before delegating to ProgramDetailsData.CREATOR.
        data?.let {
            parcel.writeInt(1);
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<ProgramDetails> {
        override fun createFromParcel(parcel: Parcel): ProgramDetails {
            return ProgramDetails(
                parcel.readString(), parcel.readString(), parcel.readString(),
                if (parcel.readInt() != 0) ProgramDetailsData.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<ProgramDetails?> {
            return arrayOfNulls(size)
        }
    }

}
