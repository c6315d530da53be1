/*
 * Pairs a name with an optional list of FoodNutritionFood and parcels them: the name string, then
 * a 1 or 0 presence flag, then, when present, the count and each FoodNutritionFood written by its
 * own writeToParcel. Unparcelling mirrors that order and rebuilds each item through
 * FoodNutritionFood.CREATOR.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class FoodNutritionDayList(
    val name: String?,
    val food: ArrayList<FoodNutritionFood>?,
) : Parcelable {
    override fun toString() = "FoodNutritionDayList(name=$name, food=$food)"

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        // presence flag, then size and each element
        if (food != null) {
            dest.writeInt(1)
            dest.writeInt(food.size)
            // Items are written one after another without separators, so FoodNutritionFood's
            // reader must consume exactly what its writer produced or every later value shifts.
            for (item in food) item.writeToParcel(dest, 0)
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
        food = `in`.run {
            if(readInt() != 0) {
                val size = readInt()
                val list = ArrayList<FoodNutritionFood>(size)
                repeat(size) { list.add(FoodNutritionFood.CREATOR.createFromParcel(this)) }
                list
            } else null
        }
    )

    class Creator : Parcelable.Creator<FoodNutritionDayList> {
        override fun createFromParcel(`in`: Parcel) = FoodNutritionDayList(`in`)

        override fun newArray(size: Int) = kotlin.arrayOfNulls<FoodNutritionDayList>(size)
    }
}
