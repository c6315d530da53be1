package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The parcel holds only the one string, so a null text reads back as null.
 */
data class FeaturesList(
    val text: String?
) : Parcelable {

    override fun toString(): String {
        return "FeaturesList(text=$text)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FeaturesList> {
        override fun createFromParcel(parcel: Parcel): FeaturesList {
            return FeaturesList(parcel.readString())
        }

        override fun newArray(size: Int): Array<FeaturesList?> {
            return arrayOfNulls(size)
        }
    }
}
