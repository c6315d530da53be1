/*
 * Holds a reply of three strings and an optional list of MindsetData, and parcels it. A flag
 * distinguishes a null list from an empty one: null writes 0, while a list writes 1, then its size
 * and each element.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class Mindset (
   val status : String?,
   val show : String?,
   val message : String?,
    val data : ArrayList<MindsetData> ?
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
        // For example, an empty list writes 1 then 0, and is read back as an empty ArrayList
        // rather than null.
        data?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size);
            for (mindsetdata: MindsetData in it) {
                mindsetdata.writeToParcel(parcel, 0);
            }
        } ?:
                run {
                    parcel.writeInt(0);
                }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Mindset> {
        override fun createFromParcel(parcel: Parcel): Mindset {
            val status = parcel.readString()
            val show = parcel.readString()
            val message = parcel.readString()
            var mindsetNullable : ArrayList<MindsetData>? = null
            var indicator = parcel.readInt()

            // Any nonzero indicator means a count and that many MindsetData records follow. The
            // downTo loop runs count times, and zero times for 0.
            if (indicator != 0) {
                val mindsetDataMutableList = mutableListOf<MindsetData>()
                val mindsetDataLength = parcel.readInt()
                for (i in mindsetDataLength downTo 1 step  1) {
                    val mindsetDataValue = MindsetData.CREATOR.createFromParcel(parcel)
                    mindsetDataMutableList.add(mindsetDataValue)


                }
                mindsetNullable = ArrayList(mindsetDataMutableList)

            }

            return Mindset(status, show, message, mindsetNullable)
        }


        override fun newArray(size: Int): Array<Mindset?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Shows data as null or as the list's elements through MindsetData.toString.
     */
    override fun toString(): String {
        return "Mindset(status=$status, show=$show, message=$message, data=$data)"
    }

}
