/*
 * Holds a name, detail and image string and parcels them as three strings in that order, reading
 * them back in the same order through the private constructor.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

/** A home-page banner page (title, detail, image) is the same record, so HomeBanner is this class. */
typealias HomeBanner = HomeCategory

class HomeCategory(
    val name: String?,
    val detail: String?,
    val image: String?,
) : Parcelable {
    override fun toString() =
        "HomeCategory(name=$name, detail=$detail,image=$image)"

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(detail)
        dest.writeString(image)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    //unparcelling constructor
    private constructor(`in`: Parcel) : this(
        name = `in`.readString(),
        detail = `in`.readString(),
        image = `in`.readString(),
    )

    class Creator : Parcelable.Creator<HomeCategory> {
        override fun createFromParcel(`in`: Parcel) = HomeCategory(`in`)

        override fun newArray(size: Int) = kotlin.arrayOfNulls<HomeCategory>(size)
    }
}
