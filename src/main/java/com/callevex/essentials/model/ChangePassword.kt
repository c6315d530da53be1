package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

/**
 * ChangePasswordActivity reads this Java-style (getShow(), getMessage(), getStatus()), so the
 * fields are private and the getters written out; Gson still fills the private fields.
 */
data class ChangePassword(
    private val status: String?,
    private val show: String?,
    private val message: String?
) : Parcelable {

    fun getStatus() = status

    fun getShow() = show

    fun getMessage() = message

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ChangePassword> {
        override fun createFromParcel(parcel: Parcel) =
            ChangePassword(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<ChangePassword?> = arrayOfNulls(size)
    }
}
