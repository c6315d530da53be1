/*
 * Parcelable wrapper for a single nullable name string; the parcel holds only that string, so null
 * stays null after unparcelling.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class Ingredients(
    val name: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Ingredients> {
        override fun createFromParcel(parcel: Parcel) = Ingredients(parcel.readString())

        override fun newArray(size: Int): Array<Ingredients?> = arrayOfNulls(size)
    }
}
