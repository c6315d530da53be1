/*
 * Describes one item with name, slug, detail and two image strings, parcelled as five strings in
 * declaration order. Mindset writes and reads these records in sequence inside its list.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class MindsetData (
   val name : String?,
   val slug : String?,
    val detail : String?,
    val front_image : String?,
    val page_image : String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(slug)
        parcel.writeString(detail)
        parcel.writeString(front_image)
        parcel.writeString(page_image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MindsetData> {
        /**
         * Reads the five strings in write order. Since all are String?, a reordered read would
         * swap values silently.
         */
        override fun createFromParcel(parcel: Parcel): MindsetData {
            val name = parcel.readString()
            val slug = parcel.readString()
            val detail = parcel.readString()
            val front_image = parcel.readString()
            val page_image = parcel.readString()
            return MindsetData(name, slug, detail, front_image, page_image)
        }

        /**
         * Returns size null slots for the framework.
         */
        override fun newArray(size: Int): Array<MindsetData?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "MindsetData(name=$name, slug=$slug, detail=$detail, front_image=$front_image, page_image=$page_image)"
    }


}
