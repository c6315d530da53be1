/*
 * Wraps a status, show and message response together with at most one LoginData, and flattens it
 * to a Parcel. The nullable data field is guarded by a 1/0 flag written before LoginData writes
 * its own fields, and createFromParcel mirrors that order.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class Register(
    val status: String?,
    val show: String?,
    val message: String?,
    val data: LoginData?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(status)
            writeString(show)
            writeString(message)
            // The flag is written before data so the reader knows whether a LoginData follows.
            // Without it, a null value would leave nothing to tell it apart from whatever bytes
            // come next.
            if (data != null) {
                writeInt(1)
                data.writeToParcel(dest, 0)
            } else {
                writeInt(0)
            }
        }
    }

    override fun toString(): String {
        return "Register(status=$status, show=$show, message=$message, data=$data)"
    }

    companion object CREATOR : Parcelable.Creator<Register> {
        override fun createFromParcel(parcel: Parcel): Register {
            // The flag check must come after the three strings, matching the write order;
            // otherwise LoginData would start reading at the wrong place.
            return Register(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) LoginData.createFromParcel(parcel) else null
            )
        }

        override fun newArray(size: Int): Array<Register?> {
            return arrayOfNulls(size)
        }
    }
}
