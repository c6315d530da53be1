/*
 * Describes one subscription plan with ten nullable string fields, including price, discount and
 * expiry values kept as text, plus an optional list of feature strings. writeToParcel emits the
 * ten strings, then a 1/0 flag and, when the list is present, a count followed by each feature.
 * createFromParcel reads the same sequence back. Subscription nests these items in its own Parcel,
 * so the field order here must stay identical on both sides.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class SubScriptionPlanList(
        val id: String?,
        val uuid: String?,
        val name: String?,
        val brief_description: String?,
        val price: String?,
        val discount: String?,
        val exp_time: String?,
        val exp_type: String?,
        val is_standard: String?,
        val order: String?,
        val feature: ArrayList<String>?
) : Parcelable {
        override fun describeContents(): Int {
          return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
          dest.apply {
            writeString(id)
            writeString(uuid)
            writeString(name)
            writeString(brief_description)
            writeString(price)
            writeString(discount)
            writeString(exp_time)
            writeString(exp_type)
            writeString(is_standard)
            writeString(order)
            // A null feature list writes only a 0 flag. A list of two features writes 1, then 2,
            // then the two strings.
            if (feature != null) {
              writeInt(1)
              writeInt(feature.size)
              for (w in feature) {
                // Inside w.apply the receiver is the String, which has no writeString. The call
                // therefore resolves to the outer Parcel receiver and writes w itself.
                w.apply {
                  writeString(w)
                }
              }
            } else {
              writeInt(0)
            }
          }
        }

        override fun toString(): String {
          return "SubScriptionPlanList(id=$id, uuid=$uuid, name=$name, brief_description=$brief_description, price=$price, discount=$discount, exp_time=$exp_time, exp_type=$exp_type, is_standard=$is_standard, order=$order, feature=$feature)"
        }

        companion object CREATOR : Parcelable.Creator<SubScriptionPlanList> {
          override fun createFromParcel(parcel: Parcel): SubScriptionPlanList {
            return SubScriptionPlanList(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
               if(parcel.readInt()!=0){
                   // The count follows the flag directly, so this read happens only after the flag
                   // was non-zero.
                   var size = parcel.readInt()
                   var arr = ArrayList<String>(size)
                   for(w in size downTo 1){
                       // A null read from the parcel is stored as an empty string, because the
                       // list holds non-null Strings.
                       arr.add(parcel.readString()?:"")
                   }
                 arr
               }else null
            )
          }

          override fun newArray(size: Int): Array<SubScriptionPlanList?> {
            return arrayOfNulls(size)
          }
        }
}
