/*
 * Carries two optional lists of purchase and other extra-exercise entries and flattens them into
 * an Android Parcel so the object can travel between components. writeToParcel and
 * CREATOR.createFromParcel must walk the fields in the same order: purchase first, then other.
 * Each list is an int flag, an int size and the items written by the element types' own
 * writeToParcel. A null list and an empty list stay distinct, because null writes only the flag 0
 * while an empty list writes 1 and then 0.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class ExtraExercisesData(
    val purchase: ArrayList<ExtraExercisesPurchaseData>?,
    val other: ArrayList<ExtraExercisesOtherData>?
) : Parcelable {

    override fun toString(): String {
        return "ExtraExercisesData(purchase=$purchase, other=$other)"
    }

    /**
     * With purchase holding two items and other null, the parcel holds 1, 2, item, item, 0. The
     * flags argument is not passed on, and nested items always get 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each list is written as a presence flag, then its size and items
        if (purchase != null) {
            parcel.writeInt(1)
            parcel.writeInt(purchase.size)
            for (item in purchase) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (other != null) {
            parcel.writeInt(1)
            parcel.writeInt(other.size)
            for (item in other) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExtraExercisesData> {
        override fun createFromParcel(parcel: Parcel): ExtraExercisesData {
            // The flag is read before the size, mirroring the writer. A nonzero flag means a size
            // and items follow; otherwise null is kept and no size is consumed.
            val purchase: ArrayList<ExtraExercisesPurchaseData>? = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<ExtraExercisesPurchaseData>(size)
                repeat(size) {
                    list.add(ExtraExercisesPurchaseData.CREATOR.createFromParcel(parcel))
                }
                list
            } else {
                null
            }
            // This block must run after the purchase block, because both read from the same parcel
            // position in sequence.
            val other: ArrayList<ExtraExercisesOtherData>? = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<ExtraExercisesOtherData>(size)
                repeat(size) {
                    list.add(ExtraExercisesOtherData.CREATOR.createFromParcel(parcel))
                }
                list
            } else {
                null
            }
            return ExtraExercisesData(purchase, other)
        }

        override fun newArray(size: Int): Array<ExtraExercisesData?> {
            return arrayOfNulls(size)
        }
    }

}
