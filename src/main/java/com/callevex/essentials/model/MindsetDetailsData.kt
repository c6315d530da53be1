/*
 * Content of a mindset detail page: name, page_image, detail, video, pdf and audio as nullable
 * strings, parcelled in exactly that order. MindsetDetails embeds this object with no length
 * prefix, so it relies on this class reading exactly six strings.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class MindsetDetailsData(
    val name: String?,
    val page_image: String?,
    val detail: String?,
    val video: String?,
    val pdf: String?,
    val audio: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(page_image)
        parcel.writeString(detail)
        parcel.writeString(video)
        parcel.writeString(pdf)
        parcel.writeString(audio)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<MindsetDetailsData> {
        override fun createFromParcel(parcel: Parcel) = MindsetDetailsData(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString()
        )

        override fun newArray(size: Int): Array<MindsetDetailsData?> = arrayOfNulls(size)
    }
}
