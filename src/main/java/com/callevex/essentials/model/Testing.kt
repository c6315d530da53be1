/*
 * Wraps a status, show and message response with an optional list of TestingData, and moves it
 * through a Parcel. The list uses the same flag, count and items layout as the other response
 * wrappers, with TestingData writing and reading its own fields.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class Testing(
        val status: String?,
        val show: String?,
        val message: String?,
        val data: ArrayList<TestingData>?
) : Parcelable {
        override fun describeContents(): Int {
          return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
          dest.apply {
            writeString(status)
            writeString(show)
            writeString(message)
            // The presence flag keeps null and empty lists apart when they are read back.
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
          return "Testing(status=$status, show=$show, message=$message, data=$data)"
        }

        companion object CREATOR : Parcelable.Creator<Testing> {
          override fun createFromParcel(parcel: Parcel): Testing {
            return Testing(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt()!=0){
                    // This count is read only when the flag was non-zero. A negative count would
                    // make the ArrayList constructor throw.
                    val size = parcel.readInt()
                    val arr = ArrayList<TestingData>(size)
                    for(w in size downTo 1){
                        // Each TestingData reads from the shared parcel position, so items come
                        // out in the same order writeToParcel looped over them.
                        arr.add(TestingData.createFromParcel(parcel))
                    }
                    arr
                }else null
            )
          }

          override fun newArray(size: Int): Array<Testing?> {
            return arrayOfNulls(size)
          }
        }
}
