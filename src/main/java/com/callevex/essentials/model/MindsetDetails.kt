/*
 * Response from ApiCallForMindsetDetails: three status strings plus an optional
 * MindsetDetailsData. That object is written into the same parcel by calling its writeToParcel and
 * CREATOR directly.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcel layout: status, show, message, then a presence flag followed by data when 1.
 */
data class MindsetDetails(
    val status: String?,
    val show: String?,
    val message: String?,
    val data: MindsetDetailsData?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
        // Without the flag, a null data could not be detected, and the reader would try to take
        // six strings that were never written.
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MindsetDetails> {
        /**
         * Kotlin evaluates arguments left to right, so the flag is read after message, matching
         * the write order.
         */
        override fun createFromParcel(parcel: Parcel) = MindsetDetails(
            parcel.readString(), parcel.readString(), parcel.readString(),
            if (parcel.readInt() != 0) MindsetDetailsData.CREATOR.createFromParcel(parcel) else null
        )

        override fun newArray(size: Int): Array<MindsetDetails?> = arrayOfNulls(size)
    }
}
