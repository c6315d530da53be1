/*
 * One program group: a nullable text and a non-null list of Programs entries. Each entry is
 * parcelled by calling Programs' own writeToParcel and CREATOR.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

/**
 * programs is non-null, so no presence flag is written: its size comes directly after text.
 */
data class ProgramData(
    val text: String?,
    val programs: ArrayList<Programs>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        // An empty list writes size 0 and reads back as an empty list, never null; a null text is
        // still written and read back as null.
        parcel.writeInt(programs.size)
        for (item in programs) item.writeToParcel(parcel, 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<ProgramData> {
        override fun createFromParcel(parcel: Parcel): ProgramData {
            val text = parcel.readString()
            val size = parcel.readInt()
            val programs = ArrayList<Programs>(size)
            repeat(size) { programs.add(Programs.CREATOR.createFromParcel(parcel)) }
            return ProgramData(text, programs)
        }

        override fun newArray(size: Int): Array<ProgramData?> = arrayOfNulls(size)
    }
}
