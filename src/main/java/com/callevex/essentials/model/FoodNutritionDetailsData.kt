/*
 * Holds seven optional strings and three optional lists, of Routine, Ingredients and Method, and
 * parcels them as one flat stream. writeToParcel emits the strings first, then for each list a 1
 * or 0 presence flag followed, when 1, by the count and every element written by that element's
 * own writeToParcel. The private Parcel constructor reads back strictly in that order, building
 * each element through its class's CREATOR, so the three list readers depend on the element
 * classes reading exactly what they wrote.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class FoodNutritionDetailsData(
    val name: String?,
    val dish_name: String?,
    val description: String?,
    val time: String?,
    val service: String?,
    val recetario: String?,
    val image: String?,
    val routine: ArrayList<Routine>?,
    val ingredients: ArrayList<Ingredients>?,
    val method: ArrayList<Method>?,
) : Parcelable {
    /**
     * Lists appear through their own toString, so a null list prints as null and an empty one as
     * [].
     */
    override fun toString() = "FoodNutritionDetailsData(name=$name, dish_name=$dish_name, description=$description, " +
            "time=$time, service=$service, recetario=$recetario, image=$image, routine=$routine, ingredients=$ingredients, " +
            "method=$method)"

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(dish_name)
        dest.writeString(description)
        dest.writeString(time)
        dest.writeString(service)
        dest.writeString(recetario)
        // The seven strings come before any list because the constructor reads them first;
        // writeString accepts null and readString returns it.
        dest.writeString(image)
        // each list: presence flag, then size and each element
        if (routine != null) {
            dest.writeInt(1)
            dest.writeInt(routine.size)
            for (item in routine) item.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Each list is handled on its own, so a null routine writes a single 0 and the ingredients
        // flag follows right after it.
        if (ingredients != null) {
            dest.writeInt(1)
            dest.writeInt(ingredients.size)
            for (item in ingredients) item.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        if (method != null) {
            dest.writeInt(1)
            dest.writeInt(method.size)
            for (item in method) item.writeToParcel(dest, 0)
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
        dish_name = `in`.readString(),
        description = `in`.readString(),
        time = `in`.readString(),
        service = `in`.readString(),
        recetario = `in`.readString(),
        image = `in`.readString(),
        routine = `in`.run {
            if(readInt() != 0) {
                val size = readInt()
                val list = ArrayList<Routine>(size)
                repeat(size) { list.add(Routine.CREATOR.createFromParcel(this)) }
                list
            } else null
        },
        ingredients = `in`.run {
            if(readInt() != 0) {
                val size = readInt()
                val list = ArrayList<Ingredients>(size)
                repeat(size) { list.add(Ingredients.CREATOR.createFromParcel(this)) }
                list
            } else null
        },
        method = `in`.run {
            // Method is last in both directions; reading it consumes the final values this object
            // wrote, leaving the Parcel at whatever the caller wrote next.
            if(readInt() != 0) {
                val size = readInt()
                val list = ArrayList<Method>(size)
                repeat(size) { list.add(Method.CREATOR.createFromParcel(this)) }
                list
            } else null
        },
    )

    class Creator : Parcelable.Creator<FoodNutritionDetailsData> {
        override fun createFromParcel(`in`: Parcel) = FoodNutritionDetailsData(`in`)

        override fun newArray(size: Int) = kotlin.arrayOfNulls<FoodNutritionDetailsData>(size)
    }
}
