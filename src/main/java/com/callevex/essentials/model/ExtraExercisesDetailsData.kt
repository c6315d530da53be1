/*
 * Holds one extra exercise's details and parcels them for passing between Android components.
 * Every scalar is kept as a nullable string, including price, minutes and the flag-like fields,
 * alongside optional equipment and video lists. writeToParcel emits the thirteen strings in
 * declaration order, then each list as flag, size and items. createFromParcel reads into locals in
 * exactly that order before calling the constructor. Unlike its siblings, it keeps the data
 * class's generated toString, which prints the lists through their own toString.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class ExtraExercisesDetailsData(
    val id: String?,
    val uuid: String?,
    val name: String?,
    val slug: String?,
    val price: String?,
    val workout_minutes: String?,
    val brief_description: String?,
	val workout_detail_1: String?,
	val workout_detail_2: String?,
    val image: String?,
    val is_completed: String?,
    val redirect_url: String?,
	val is_purchase: String?,
    val equipment: ArrayList<Equipment>?,
    val video: ArrayList<Video>?
) : Parcelable {

    /**
     * Strings go through writeString, which accepts null, so any missing field round-trips as null
     * rather than as an empty string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(uuid)
        parcel.writeString(name)
        parcel.writeString(slug)
        parcel.writeString(price)
        parcel.writeString(workout_minutes)
        parcel.writeString(brief_description)
		parcel.writeString(workout_detail_1)
		parcel.writeString(workout_detail_2)
        parcel.writeString(image)
        parcel.writeString(is_completed)
        parcel.writeString(redirect_url)
		parcel.writeString(is_purchase)
        // Each list is written as a presence flag, then its size and items
        if (equipment != null) {
            parcel.writeInt(1)
            parcel.writeInt(equipment.size)
            for (item in equipment) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (video != null) {
            parcel.writeInt(1)
            parcel.writeInt(video.size)
            for (item in video) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ExtraExercisesDetailsData> {
        override fun createFromParcel(parcel: Parcel): ExtraExercisesDetailsData {
            // The order of these reads is what must match the writer. The constructor's parameter
            // order does not matter here, because each value is captured in a local first.
            val id = parcel.readString()
            val uuid = parcel.readString()
            val name = parcel.readString()
            val slug = parcel.readString()
            val price = parcel.readString()
            val workoutMinutes = parcel.readString()
            val briefDescription = parcel.readString()
            val workoutDetail1 = parcel.readString()
            val workoutDetail2 = parcel.readString()
            val image = parcel.readString()
            val isCompleted = parcel.readString()
            val redirectUrl = parcel.readString()
            val isPurchase = parcel.readString()
            // A nonzero flag means a size and that many Equipment records follow. The size also
            // presizes the ArrayList.
            val equipment: ArrayList<Equipment>? = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<Equipment>(size)
                repeat(size) {
                    list.add(Equipment.CREATOR.createFromParcel(parcel))
                }
                list
            } else {
                null
            }
            // This block reads only after equipment has consumed all of its records, so the video
            // flag is found at the right position.
            val video: ArrayList<Video>? = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                val list = ArrayList<Video>(size)
                repeat(size) {
                    list.add(Video.CREATOR.createFromParcel(parcel))
                }
                list
            } else {
                null
            }
            // The locals are passed positionally, so their order here must match the constructor's
            // parameter order.
            return ExtraExercisesDetailsData(
                id, uuid, name, slug, price, workoutMinutes, briefDescription, workoutDetail1,
                workoutDetail2, image, isCompleted, redirectUrl, isPurchase, equipment, video
            )
        }

        override fun newArray(size: Int): Array<ExtraExercisesDetailsData?> {
            return arrayOfNulls(size)
        }
    }

}
