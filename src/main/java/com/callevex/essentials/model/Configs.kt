/*
 * Wraps a response status, show value, message and optional ConfigData for passing through a
 * Parcel. The three strings are written first, then a 1/0 flag and, when the flag is 1, the nested
 * ConfigData body; createFromParcel reads in that same order.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class Configs(
    val status: String?,
    val show: String?,
    val message: String?,
    val data: ConfigData?
) : Parcelable {

    override fun toString(): String {
        return "Configs(status=$status, show=$show, message=$message, data=$data)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
        // Writing only 0 for a missing data keeps the reader from trying to parse a ConfigData
        // body that is not in the stream.
        if(data!=null)
        {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        }
        else
        {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Configs> {
        override fun createFromParcel(parcel: Parcel): Configs {
            val status = parcel.readString()
            val show = parcel.readString()
            val message = parcel.readString()
            val data = if (parcel.readInt() != 0) {
                ConfigData.createFromParcel(parcel)
            } else {
                null
            }
            return Configs(status, show, message, data)
        }

        override fun newArray(size: Int): Array<Configs?> {
            return arrayOfNulls(size)
        }
    }

}
