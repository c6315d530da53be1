/*
 * Wraps a status, show and message response with an optional list of TestimonialList entries, and
 * moves it through a Parcel. The list is preceded by a 1/0 presence flag and a count, and each
 * entry writes its four strings through TestimonialList. createFromParcel reads the flag, the
 * count and the entries in the same sequence.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class Testimonials(
        val status: String?,
        val show: String?,
        val message: String?,
        val data: ArrayList<TestimonialList>?
) : Parcelable {
        override fun describeContents(): Int {
          return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
          dest.apply {
            writeString(status)
            writeString(show)
            writeString(message)
            // A null list writes only 0 and reads back as null. An empty list writes 1 and 0 and
            // reads back as an empty ArrayList.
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
          return "Testimonial(status=$status, show=$show, message=$message, data=$data)"
        }

        companion object CREATOR : Parcelable.Creator<Testimonials> {
          override fun createFromParcel(parcel: Parcel): Testimonials {
            return Testimonials(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                  val size = parcel.readInt()
                  val arr = ArrayList<TestimonialList>(size)
                  // The loop counts down from size to 1 only to repeat size times. For size 0 the
                  // range is empty and no entry is read.
                  for (w in size downTo 1) {
                    arr.add(TestimonialList.createFromParcel(parcel))
                  }
                  arr
                }else null
            )
          }

          override fun newArray(size: Int): Array<Testimonials?> {
            return arrayOfNulls(size)
          }
        }
}
