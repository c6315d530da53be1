/*
 * Holds a status, show and message string with an optional list of FoodNutritionData, and copies
 * the whole tree through an Android Parcel. writeToParcel and the private Parcel constructor must
 * touch the same values in the same order, since a Parcel stores values without names and reading
 * has nothing else to go by.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class FoodNutrition(
    val status: String?,
    val show: String?,
    val message: String?,
    val data: ArrayList<FoodNutritionData>?,
) : Parcelable {
    override fun toString() = "FoodNutrition(status=$status, show=$show, message=$message,data=$data)"

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status)
        dest.writeString(show)
        dest.writeString(message)
        // presence flag, then size and each element
        if (data != null) {
            dest.writeInt(1)
            dest.writeInt(data.size)
            for (item in data) item.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    //unparcelling constructor
    private constructor(`in`: Parcel) : this(
        status = `in`.readString(),
        show = `in`.readString(),
        message = `in`.readString(),
        data = `in`.run {
            // A null list writes only 0 and reads back as null; an empty list writes 1 then 0 and
            // reads back as an empty list, so the two cases stay apart.
            if(readInt() != 0) {
                val size = readInt()
                val list = ArrayList<FoodNutritionData>(size)
                repeat(size) { list.add(FoodNutritionData.CREATOR.createFromParcel(this)) }
                list
            } else null
        },
    )

    class Creator : Parcelable.Creator<FoodNutrition> {
        override fun createFromParcel(`in`: Parcel) = FoodNutrition(`in`)

        override fun newArray(size: Int) = kotlin.arrayOfNulls<FoodNutrition>(size)
    }
}
