/*
 * Holds status, show and message strings and an optional ProgramVideoData, and copies them through
 * a Parcel. Reading follows the same layout as writing: three strings, an int marker, and then the
 * nested data only if the marker is nonzero.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class ProgramVideo(
    val status: String?,
    val show: String?,
    val message: String?,
    val data: ProgramVideoData?
) : Parcelable {
    override fun toString(): String {
        return "ProgramVideo(status=$status, show=$show, message=$message, data=$data)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
        // When data is null, a lone 0 is written; the reader then passes null without touching
        // ProgramVideoData.CREATOR.
        data?.let {
            parcel.writeInt(1);
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<ProgramVideo> {
        override fun createFromParcel(parcel: Parcel): ProgramVideo {
            return ProgramVideo(
                parcel.readString(), parcel.readString(), parcel.readString(),
                if (parcel.readInt() != 0) ProgramVideoData.CREATOR.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<ProgramVideo?> {
            return arrayOfNulls(size)
        }
    }
}
