/*
 * Carries thirteen nullable strings plus optional lists of Equipment and Video, and copies them
 * through a Parcel. A Parcel stores values by position, not by name, so the write order in
 * writeToParcel must match the constructor argument order in createFromParcel exactly. Swapping
 * two writes would shift every later value into the wrong field without any error. Each list is
 * stored as a presence marker, then its size, then each element written by its own writeToParcel.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class ProgramDetailsData(val id: String?, val name: String?, val thumbnail_image: String?,
                         val timeline_image: String?, val brief_description: String?, val workout_detail_1: String?,
                         val workout_detail_2: String?, val minutes: String?, val workout_minutes: String?,
                         val age: String?, val redirect_url: String?, val is_purchase: String?,
                         val purchase_message: String?, val equipment: ArrayList<Equipment>?, val video: ArrayList<Video>?) : Parcelable{
    /**
     * The string leaves out workout_detail_1, workout_detail_2, workout_minutes, redirect_url,
     * is_purchase and purchase_message, so logged output does not show those values.
     */
    override fun toString(): String {
        return "ProgramDetailsData(id=$id, name=$name, thumbnail_image=$thumbnail_image, timeline_image=$timeline_image, brief_description=$brief_description, minutes=$minutes, age=$age, equipment=$equipment, video=$video)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(thumbnail_image)
        parcel.writeString(timeline_image)
        parcel.writeString(brief_description)
        parcel.writeString(workout_detail_1)
        parcel.writeString(workout_detail_2)
        parcel.writeString(minutes)
        parcel.writeString(workout_minutes)
        parcel.writeString(age)
        parcel.writeString(redirect_url)
        parcel.writeString(is_purchase)
        parcel.writeString(purchase_message)
        // A null list writes only 0, but an empty list writes 1 and then size 0, so the reader
        // gets back an empty list instead of null. Two items write 1, 2, then both elements.
        equipment?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (equipment in it){
                equipment.writeToParcel(parcel,0)
            }
        } ?: parcel.writeInt(0)

        video?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (video in it){
                video.writeToParcel(parcel,0)
            }
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<ProgramDetailsData> {
        override fun createFromParcel(parcel: Parcel): ProgramDetailsData {
            // Kotlin evaluates arguments left to right, so these thirteen readString calls take
            // strings in the order they were written before the equipment marker is read.
            return ProgramDetailsData(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                if (parcel.readInt() != 0) {
                    // The size read here sets both the list capacity and the loop count. Each
                    // CREATOR call reads the next element from the current position, so the video
                    // marker is reached only after all size elements have been read.
                    val size = parcel.readInt()
                    val arrayList = ArrayList<Equipment>(size)
                    for (i in 0 until size)
                        arrayList.add(Equipment.CREATOR.createFromParcel(parcel))
                    arrayList
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val arrayList = ArrayList<Video>(size)
                    for (i in 0 until size)
                        arrayList.add(Video.CREATOR.createFromParcel(parcel))
                    arrayList
                } else {
                    null
                })
        }

        override fun newArray(size: Int): Array<ProgramDetailsData?> {
            return arrayOfNulls(size)
        }
    }

}
