package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

/** A home-page button: name is its label, id the subscription plan id it passes to SelectPlay. */
data class BannerButton(
    val id: String?,
    val name: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<BannerButton> {
        override fun createFromParcel(parcel: Parcel) = BannerButton(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<BannerButton?> = arrayOfNulls(size)
    }
}
