/*
 * Describes one program card through seven nullable strings, including two flag-like values that
 * are also kept as strings. They are parceled as seven writeString calls in declaration order. The
 * creator reads seven strings in that same order and passes them positionally. Any new field must
 * therefore go at the same position in the writer, the reader and the constructor.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class FitnessPrograms(
    val id: String?,
    val ages: String?,
    val images: String?,
    val age_text: String?,
    val week: String?,
    val is_parent: String?,
    val is_redirect: String?,
) : Parcelable {

    override fun toString(): String {
        return "ImageList(id=$id, ages=$ages, images=$images, age_text=$age_text, week=$week, is_parent=$is_parent, is_redirect=$is_redirect)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(ages)
        parcel.writeString(images)
        parcel.writeString(age_text)
        parcel.writeString(week)
        parcel.writeString(is_parent)
        parcel.writeString(is_redirect)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FitnessPrograms> {
        override fun createFromParcel(parcel: Parcel): FitnessPrograms {
            // Each readString returns null wherever null was written, so absent values survive the
            // round trip.
            return FitnessPrograms(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<FitnessPrograms?> {
            return arrayOfNulls(size)
        }
    }

}
