/*
 * Wraps a status, show and message string around a single optional FoodNutritionDetailsData and
 * parcels them in that order. Unlike the list wrappers, the nested value needs only a presence
 * flag and no count.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class FoodNutritionDetails(
    val status: String?,
    val show: String?,
    val message: String?,
    val data: FoodNutritionDetailsData?,
) : Parcelable {
    override fun toString() =
        "FoodNutritionDetails(status=$status, show=$show, message=$message, data=$data)"

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status)
        dest.writeString(show)
        dest.writeString(message)
        // presence flag, then the object itself
        if (data != null) {
            dest.writeInt(1)
            data.writeToParcel(dest, 0)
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
            // A nonzero flag means the child's fields follow directly, so its CREATOR reads them
            // from the current Parcel position; a zero flag yields null and reads nothing more.
            if(readInt() != 0) FoodNutritionDetailsData.CREATOR.createFromParcel(this)
            else null
        },
    )

    class Creator : Parcelable.Creator<FoodNutritionDetails> {
        override fun createFromParcel(`in`: Parcel) = FoodNutritionDetails(`in`)

        override fun newArray(size: Int) = kotlin.arrayOfNulls<FoodNutritionDetails>(size)
    }
}
