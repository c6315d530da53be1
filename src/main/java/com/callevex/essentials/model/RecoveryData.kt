/*
 * Carries five nullable strings, namely name, slug, detail and two image fields, which Recovery
 * nests inside its Parcel. writeToParcel and createFromParcel touch the fields in the same fixed
 * order, with no length or flag. The reader therefore relies on the writer having written exactly
 * five strings.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class RecoveryData(
    val name: String?,
    val slug: String?,
    val detail: String?,
    val front_image: String?,
    val page_image: String?

) : Parcelable {
    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
      dest.apply {
        writeString(name)
        writeString(slug)
        writeString(detail)
        writeString(front_image)
        writeString(page_image)
      }
    }

    override fun toString(): String {
      return "MindsetData(name=$name, slug=$slug, detail=$detail, front_image=$front_image, page_image=$page_image)"
    }

    companion object CREATOR : Parcelable.Creator<RecoveryData> {
      /**
       * Consumes exactly five strings from the current parcel position. This leaves the position
       * just past this item, ready for the next list entry that Recovery reads.
       */
      override fun createFromParcel(parcel: Parcel): RecoveryData {
        return RecoveryData(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()

        )
      }

      override fun newArray(size: Int): Array<RecoveryData?> {
        return arrayOfNulls(size)
      }
    }
}
