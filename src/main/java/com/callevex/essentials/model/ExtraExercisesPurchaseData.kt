/*
 * Parcelable item that carries id, name and image as nullable strings. writeToParcel and
 * createFromParcel both go id, name, image, so reordering one side alone would swap values when
 * the object is unparcelled.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class ExtraExercisesPurchaseData(
    val id: String?,
    val name: String?,
    val image: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(image)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ExtraExercisesPurchaseData> {
        override fun createFromParcel(parcel: Parcel) =
            ExtraExercisesPurchaseData(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<ExtraExercisesPurchaseData?> = arrayOfNulls(size)
    }
}
