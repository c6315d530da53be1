/*
 * Reply to ApiCallForReadNotification: status, show and message strings, parcelled and read back
 * in that order. Unlike Notification, it carries no data field.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class NotificationRead(
    val status: String?,
    val show: String?,
    val message: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NotificationRead> {
        override fun createFromParcel(parcel: Parcel) =
            NotificationRead(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<NotificationRead?> = arrayOfNulls(size)
    }
}
