/*
 * Holds a name, a date and an optional list of FoodNutritionDayList, and parcels them as two
 * strings followed by a flagged, counted list whose elements parcel themselves. The Parcel
 * constructor reads in exactly the write order.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class FoodNutritionData(
    val name: String?,
    var date: String?,
    val day_list: ArrayList<FoodNutritionDayList>?,
) : Parcelable {
    override fun toString() = "FoodNutritionData(name=$name, date=$date,day_list=$day_list)"

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        // date is a var, so whatever value it holds at the moment parcelling starts is what gets
        // written.
        dest.writeString(date)
        // presence flag, then size and each element
        if (day_list != null) {
            dest.writeInt(1)
            dest.writeInt(day_list.size)
            for (item in day_list) item.writeToParcel(dest, 0)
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
        name = `in`.readString(),
        date = `in`.readString(),
        day_list = `in`.run {
            if(readInt() != 0) {
                // With two items the stream holds 1, 2, then both items back to back; the count
                // sizes the list and sets how many element reads follow.
                val size = readInt()
                val list = ArrayList<FoodNutritionDayList>(size)
                repeat(size) { list.add(FoodNutritionDayList.CREATOR.createFromParcel(this)) }
                list
            } else null
        },
    )

    class Creator : Parcelable.Creator<FoodNutritionData> {
        override fun createFromParcel(`in`: Parcel) = FoodNutritionData(`in`)

        override fun newArray(size: Int) = kotlin.arrayOfNulls<FoodNutritionData>(size)
    }
}
