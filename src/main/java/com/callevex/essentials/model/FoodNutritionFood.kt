/*
 * Holds four optional strings, id, image, name and dish_name, and parcels them in that fixed
 * order; it has no nested objects, so it is the leaf that FoodNutritionDayList writes and reads
 * for each food item.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class FoodNutritionFood(
    val id: String?,
    val image: String?,
    val name: String?,
    val dish_name: String?,
) : Parcelable {
    override fun toString() =
        "FoodNutritionFood(id=$id, image=$image,name=$name,dish_name=$dish_name)"

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(image)
        dest.writeString(name)
        dest.writeString(dish_name)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    //unparcelling constructor
    private constructor(`in`: Parcel) : this(
        id = `in`.readString(),
        image = `in`.readString(),
        name = `in`.readString(),
        dish_name = `in`.readString(),
    )

    class Creator : Parcelable.Creator<FoodNutritionFood> {
        override fun createFromParcel(`in`: Parcel) = FoodNutritionFood(`in`)

        // newArray gives an array of the requested size with every slot null, for the Parcelable
        // framework to fill.
        override fun newArray(size: Int) = kotlin.arrayOfNulls<FoodNutritionFood>(size)
    }
}
