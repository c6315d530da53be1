/*
 * Wraps a status reply with an optional LoginData payload and parcels it. It writes three strings,
 * then a presence flag before the nested record, so the reader can tell null from present.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class Login (
   val status : String?,
   val show : String?,
   val message : String?,
   val data: LoginData?
): Parcelable {

   override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(status)
      parcel.writeString(show)
      parcel.writeString(message)
      // presence flag followed by the nested data
      if (data != null) {
         parcel.writeInt(1)
         data.writeToParcel(parcel, 0)
      } else {
         parcel.writeInt(0)
      }
   }

   override fun describeContents(): Int {
      return 0
   }

   companion object CREATOR : Parcelable.Creator<Login> {
      override fun createFromParcel(parcel: Parcel): Login {
         val status = parcel.readString()
         val show = parcel.readString()
         val message = parcel.readString()

         // Any nonzero flag means a LoginData record follows, while 0 yields null and nothing more
         // is read.
         val loginData = if (parcel.readInt() != 0) LoginData.CREATOR.createFromParcel(parcel) else null

         return Login(status, show, message, loginData)
      }


      override fun newArray(size: Int): Array<Login?> {
         return arrayOfNulls(size)
      }
   }

   /**
    * Shows data through LoginData's own toString, or as null.
    */
   override fun toString(): String {
      return "Login(status=$status, show=$show, message=$message, data=$data)"
   }


}
