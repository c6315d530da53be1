/*
 * One chat entry made of three nullable strings: align, message and time. They are parcelled in
 * that order, and createFromParcel must read them in the same order or the fields swap.
 * ChatListData writes these entries inline with no separator.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class ChatListDataSet(
    val align: String?,
    val message: String?,
    val time: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(align)
        parcel.writeString(message)
        parcel.writeString(time)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ChatListDataSet> {
        override fun createFromParcel(parcel: Parcel) =
            ChatListDataSet(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<ChatListDataSet?> = arrayOfNulls(size)
    }
}
