/*
 * Wraps a status, show and message response with an optional list of SubScriptionPlanList plans,
 * and flattens the whole tree into a Parcel. Each plan writes its own fields and feature list in
 * turn. The outer list is therefore just a flag, a count and the plans back to back, and CREATOR
 * reads them in the same order.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class Subscription(
        val status: String?,
        val show: String?,
        val message: String?,
        val data: ArrayList<SubScriptionPlanList>?
) : Parcelable {
        override fun describeContents(): Int {
          return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
          dest.apply {
            writeString(status)
            writeString(show)
            writeString(message)
            // Writing 1 and then the size keeps a null list and an empty list distinct: null gives
            // 0, and empty gives 1, 0.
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
          return "Subscription(status=$status, show=$show, message=$message, data=$data)"
        }

        companion object CREATOR : Parcelable.Creator<Subscription> {
          override fun createFromParcel(parcel: Parcel): Subscription {
            return Subscription(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt()!=0){
                    var size = parcel.readInt()
                    var arr = ArrayList<SubScriptionPlanList>(size)
                    // Runs size times; for example, with 2 it reads two plans. Each plan consumes
                    // its own ten strings and features before the next one begins.
                    for(w in size downTo 1){
                        arr.add(SubScriptionPlanList.createFromParcel(parcel))
                    }
                    arr
                }else null
            )
          }

          override fun newArray(size: Int): Array<Subscription?> {
            return arrayOfNulls(size)
          }
        }
}
