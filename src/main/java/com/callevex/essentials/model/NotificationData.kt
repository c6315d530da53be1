/*
 * One notification made of six nullable strings, parcelled as id, is_read, notification_type,
 * title, description, created_at. is_read is the only var, so it can be changed on the existing
 * object after parsing. Both sides of the parcel must keep this order.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class NotificationData(
    val id: String?,
    var is_read: String?,
    val notification_type: String?,
    val title: String?,
    val description: String?,
    val created_at: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(is_read)
        parcel.writeString(notification_type)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(created_at)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<NotificationData> {
        override fun createFromParcel(parcel: Parcel) = NotificationData(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString()
        )

        override fun newArray(size: Int): Array<NotificationData?> = arrayOfNulls(size)
    }
}
