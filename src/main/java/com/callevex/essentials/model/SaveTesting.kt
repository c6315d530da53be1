/*
 * Holds a plain status, show and message response with no payload, and carries it across a Parcel
 * as three nullable strings in a fixed order.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class SaveTesting(
        val status: String?,
        val show: String?,
        val message: String?
) : Parcelable {
        override fun describeContents(): Int {
          return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
          dest.apply {
            writeString(status)
            writeString(show)
            writeString(message)
          }
        }

        override fun toString(): String {
          return "Testing(status=$status, show=$show, message=$message)"
        }

        companion object CREATOR : Parcelable.Creator<SaveTesting> {
          /**
           * Reads the three strings back in the order they were written. A string written as null
           * stays null when read.
           */
          override fun createFromParcel(parcel: Parcel): SaveTesting {
            return SaveTesting(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
          }

          override fun newArray(size: Int): Array<SaveTesting?> {
            return arrayOfNulls(size)
          }
        }
}
