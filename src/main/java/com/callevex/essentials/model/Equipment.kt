/*
 * Holds name, icon and is_equipment as nullable strings, with is_equipment kept as text rather
 * than a Boolean. It passes them through a Parcel in declaration order via the parcel constructor.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class Equipment(
    val name: String?,
    val icon: String?,
    val is_equipment: String?
) : Parcelable {
    /**
     * readString returns null for a string written as null, so missing values survive the round
     * trip unchanged.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun toString(): String {
        return "Equipment(name=$name, icon=$icon, is_equipment=$is_equipment)"
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(icon)
        parcel.writeString(is_equipment)
    }

    companion object CREATOR : Parcelable.Creator<Equipment> {
        override fun createFromParcel(parcel: Parcel): Equipment {
            return Equipment(parcel)
        }

        override fun newArray(size: Int): Array<Equipment?> {
            return arrayOfNulls(size)
        }
    }
}
