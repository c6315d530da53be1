/*
 * Program list response from ApiCallForProgram: status strings plus an optional list of
 * ProgramData. Each ProgramData holds its own Programs list, so one parcel contains two levels of
 * lists, each written by its own class.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcel layout: status, show, message, then a presence flag and, when 1, the size and the items.
 */
data class Program(
    val status: String?,
    val show: String?,
    val message: String?,
    val data: ArrayList<ProgramData>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
        // A null list writes just 0. Otherwise the parcel gets 1, the count, and then each
        // ProgramData with its own count and Programs entries.
        if (data != null) {
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            for (item in data) item.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Program> {
        override fun createFromParcel(parcel: Parcel): Program {
            val status = parcel.readString()
            val show = parcel.readString()
            val message = parcel.readString()
            val data = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<ProgramData>(size)
                // Each ProgramData reads its own size and entries before the next one starts, so
                // both levels must stay in step with the write side.
                repeat(size) { list.add(ProgramData.CREATOR.createFromParcel(parcel)) }
                list
            } else null
            return Program(status, show, message, data)
        }

        override fun newArray(size: Int): Array<Program?> = arrayOfNulls(size)
    }
}
