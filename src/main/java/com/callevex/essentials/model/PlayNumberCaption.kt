/*
 * Parcelable triple of nullable strings: number, name and detail. number is a String, not an Int,
 * and is written and read like the others, in the order number, name, detail.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class PlayNumberCaption(
    val number: String?,
    val name: String?,
    val detail: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(number)
        parcel.writeString(name)
        parcel.writeString(detail)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PlayNumberCaption> {
        override fun createFromParcel(parcel: Parcel) =
            PlayNumberCaption(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<PlayNumberCaption?> = arrayOfNulls(size)
    }
}
