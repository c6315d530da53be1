/*
 * Models a response with status, show and message strings and an optional list of FitnessData
 * entries, parceled as three strings followed by a flagged list. The reader consumes the same
 * sequence and delegates each element to FitnessData.CREATOR. That creator in turn reads its own
 * nested program list, so the whole tree is rebuilt in one pass.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class Fitness(
    val status: String?,
    val show: String?,
    val message : String?,
    val data : ArrayList<FitnessData>?
) : Parcelable {

    override fun toString(): String {
        return "Fitness(status=$status, show=$show, message=$message, data=$data)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
        // Presence flag, then the list size and items
        if (data != null) {
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            for (item in data) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Fitness> {
        override fun createFromParcel(parcel: Parcel): Fitness {
            val status = parcel.readString()
            val show = parcel.readString()
            val message = parcel.readString()
            // Flag 0 leaves data null. Flag 1 with size 0 yields an empty list, so callers can
            // tell the two cases apart.
            val data: ArrayList<FitnessData>? = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<FitnessData>(size)
                repeat(size) {
                    list.add(FitnessData.CREATOR.createFromParcel(parcel))
                }
                list
            } else {
                null
            }
            return Fitness(status, show, message, data)
        }

        override fun newArray(size: Int): Array<Fitness?> {
            return arrayOfNulls(size)
        }
    }

}
