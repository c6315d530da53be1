/*
 * Holds the status, show and message strings and parcels them as three strings with no nested
 * data.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class ForgotPassword(
    val status: String?,
    val show: String?,
    val message: String?,
) : Parcelable {
    override fun toString() =
        "ForgotPassword(status=$status, show=$show, message=$message)"

    /**
     * Zero means the parcelled content holds no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status)
        dest.writeString(show)
        dest.writeString(message)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    /**
     * Reads the three strings in write order; swapping two reads here would silently swap the
     * fields, since a Parcel stores values without names.
     */
    private constructor(`in`: Parcel) : this(
        status = `in`.readString(),
        show = `in`.readString(),
        message = `in`.readString(),
    )

    class Creator : Parcelable.Creator<ForgotPassword> {
        override fun createFromParcel(`in`: Parcel) = ForgotPassword(`in`)

        override fun newArray(size: Int) = kotlin.arrayOfNulls<ForgotPassword>(size)
    }
}
