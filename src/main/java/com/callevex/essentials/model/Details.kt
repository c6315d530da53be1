/*
 * Holds five nullable exercise values (sets, distance, tempo, time and rest) as strings and moves
 * them through a Parcel. The parcel constructor reads them in declaration order and writeToParcel
 * writes them in that same order. A new field must go at the same position in both.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class Details(val sets:String?,
                   val distance:String?,
                   val tempo:String?,
                   val time:String?,
                   val rest:String?) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun toString(): String {
        return "Details(sets=$sets, distance=$distance, tempo=$tempo, time=$time, rest=$rest)"
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sets)
        parcel.writeString(distance)
        parcel.writeString(tempo)
        parcel.writeString(time)
        parcel.writeString(rest)
    }

    companion object CREATOR : Parcelable.Creator<Details> {
        override fun createFromParcel(parcel: Parcel): Details {
            return Details(parcel)
        }

        override fun newArray(size: Int): Array<Details?> {
            return arrayOfNulls(size)
        }
    }

}
