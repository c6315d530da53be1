/*
 * Describes one week entry with id, week and text strings and a non-null list of FitnessPrograms,
 * and parcels it. Because programs cannot be null, the list is written as a bare size followed by
 * its items, with no presence flag.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class FitnessData(
    val id: String?,
    val week: String?,
    val text: String?,
    val programs: ArrayList<FitnessPrograms>
) :
    Parcelable {

    override fun toString(): String {
        return "FitnessData(id=$id, week=$week, text=$text, programs=$programs)"
    }

    /**
     * The reader in CREATOR expects no flag before the size. Adding a flag on only one side would
     * shift every later read in the parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(week)
        parcel.writeString(text)
        parcel.writeInt(programs.size)
        for (item in programs) {
            item.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FitnessData> {
        override fun createFromParcel(parcel: Parcel): FitnessData {
            val id = parcel.readString()
            val week = parcel.readString()
            val text = parcel.readString()
            // For two programs the parcel holds id, week, text, 2, and then two FitnessPrograms
            // records.
            val size = parcel.readInt()
            val programs = ArrayList<FitnessPrograms>(size)
            repeat(size) {
                programs.add(FitnessPrograms.CREATOR.createFromParcel(parcel))
            }
            return FitnessData(id, week, text, programs)
        }

        override fun newArray(size: Int): Array<FitnessData?> {
            return arrayOfNulls(size)
        }
    }

}
