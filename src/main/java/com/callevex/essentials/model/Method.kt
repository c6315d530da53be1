/*
 * Wraps a single nullable detail string, parcels it with one writeString and reads it back in
 * CREATOR with readString.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class Method (
    val detail : String?
) : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(detail)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Method> {
        override fun createFromParcel(parcel: Parcel): Method {
            val detail = parcel.readString()
            return Method(detail)
        }


        override fun newArray(size: Int): Array<Method?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Produces the same text the data class would generate, written out explicitly.
     */
    override fun toString(): String {
        return "Method(detail=$detail)"
    }
}
