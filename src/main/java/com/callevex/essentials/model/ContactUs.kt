/*
 * Carries a response's status, show value and message as three nullable strings and flattens them
 * into a Parcel in that order.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class ContactUs(val status: String?, val show: String?, val message: String?) : Parcelable {

    override fun toString(): String {
        return "ContactUs(status=$status, show=$show, message=$message)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.status)
        dest.writeString(this.show)
        dest.writeString(this.message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContactUs> {

        /**
         * Reads status, show and message in the order writeToParcel wrote them. A string written
         * as null with writeString comes back as null.
         */
        override fun createFromParcel(source: Parcel): ContactUs {
            val status = source.readString()
            val show = source.readString()
            val message = source.readString()
            return ContactUs(status, show, message)
        }

        override fun newArray(size: Int): Array<ContactUs?> {
            return arrayOfNulls(size)
        }
    }
}
