/*
 * One nutrition entry with nullable name, image and slug, parcelled in that order. Nutrition
 * writes these entries inline, so the read order here must match the write order exactly.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class NutritionData(
    val name: String?,
    val image: String?,
    val slug: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeString(slug)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NutritionData> {
        override fun createFromParcel(parcel: Parcel) =
            NutritionData(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<NutritionData?> = arrayOfNulls(size)
    }
}
