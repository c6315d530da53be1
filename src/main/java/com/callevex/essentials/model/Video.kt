/*
 * One video entry made of eight nullable strings: id, age, name, video, video_image, is_play,
 * is_parent and reps. The is_play and is_parent flags and the reps count are kept as strings.
 * writeToParcel and createFromParcel must list all eight in the same order.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class Video(
    val id: String?,
    val age: String?,
    val name: String?,
    val video: String?,
    val video_image: String?,
    val is_play: String?,
    val is_parent: String?,
    val reps: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(age)
        parcel.writeString(name)
        parcel.writeString(video)
        parcel.writeString(video_image)
        parcel.writeString(is_play)
        parcel.writeString(is_parent)
        parcel.writeString(reps)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Video> {
        override fun createFromParcel(parcel: Parcel) = Video(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString()
        )

        override fun newArray(size: Int): Array<Video?> = arrayOfNulls(size)
    }
}
