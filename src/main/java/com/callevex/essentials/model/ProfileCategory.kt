/*
 * Parcelable category entry that holds name, description, image and slug as nullable strings.
 * writeToParcel and createFromParcel both use that order; swapping two fields on one side alone
 * would, for example, put image into description.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class ProfileCategory(
    val name: String?,
    val description: String?,
    val image: String?,
    val slug: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(image)
        parcel.writeString(slug)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ProfileCategory> {
        override fun createFromParcel(parcel: Parcel) = ProfileCategory(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
        )

        override fun newArray(size: Int): Array<ProfileCategory?> = arrayOfNulls(size)
    }
}
