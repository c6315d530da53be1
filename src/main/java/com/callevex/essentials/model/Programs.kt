/*
 * Holds six nullable strings and copies them through a Parcel with no markers or nested objects.
 * writeToParcel and createFromParcel must keep the same field order, because the reader assigns
 * the strings strictly by position.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class Programs(
    val ages: String?,
    val images: String?,
    val age_text: String?,
    val week: String?,
    val age: String?,
    val is_redirect: String?
) : Parcelable {
    override fun toString(): String {
        return "ImageList(ages=$ages, images=$images, age_text=$age_text, week=$week, age=$age, is_redirect=$is_redirect)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel.writeString accepts null and readString returns it back as null, so the nullable
     * fields need no presence marker here.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ages)
        parcel.writeString(images)
        parcel.writeString(age_text)
        parcel.writeString(week)
        parcel.writeString(age)
        parcel.writeString(is_redirect)
    }

    companion object CREATOR : Parcelable.Creator<Programs> {
        override fun createFromParcel(parcel: Parcel): Programs {
            return Programs(parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<Programs?> {
            return arrayOfNulls(size)
        }
    }
}
