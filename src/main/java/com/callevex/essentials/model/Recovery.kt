/*
 * Wraps a response made of status, show and message strings plus an optional list of RecoveryData,
 * and flattens it into a Parcel and back. The list is written as a presence flag, then a count,
 * then each item through RecoveryData's own writer. createFromParcel reads those pieces in the
 * same order.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class Recovery(
        val status: String?,
        val show: String?,
        val message: String?,
        val data: ArrayList<RecoveryData>?

) : Parcelable {
        override fun describeContents(): Int {
          return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
          dest.apply {
            writeString(status)
            writeString(show)
            writeString(message)
            // A 1/0 flag comes before the list so that a null list reads back as null. An empty
            // list writes 1 then 0 and reads back as an empty list.
            if (data != null) {
              writeInt(1)
              writeInt(data.size)
              for (w in data) {
                w.writeToParcel(dest, 0)
              }
            } else {
              writeInt(0)
            }
          }
        }

        override fun toString(): String {
          return "ProgramVideo(status=$status, show=$show, message=$message, data=$data)"
        }


        companion object CREATOR : Parcelable.Creator<Recovery> {
          override fun createFromParcel(parcel: Parcel): Recovery {
            return Recovery(parcel.readString(), parcel.readString(), parcel.readString(), if(parcel.readInt()!=0){
              val size = parcel.readInt()
              var arr = ArrayList<RecoveryData>(size)
              // downTo 1 runs exactly size times; for example, 3 gives 3, 2, 1. The loop variable
              // is unused and only counts.
              for (w in size downTo 1) {
                arr.add(RecoveryData.
                    createFromParcel(parcel))
              }
              arr
            }else null

            )
          }

          override fun newArray(size: Int): Array<Recovery?> {
            return arrayOfNulls(size)
          }
        }
}
