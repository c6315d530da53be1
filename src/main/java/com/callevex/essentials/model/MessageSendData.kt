/*
 * Parcels a three-string reply in the order status, message, show, which both methods must share.
 * With no toString override, the data class's generated one applies.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class MessageSendData (
   val status : String?,
   val message : String?,
    val show : String?
) : Parcelable {

   override fun writeToParcel(parcel: Parcel, flags: Int) {
      parcel.writeString(status)
      parcel.writeString(message)
      parcel.writeString(show)
   }

   override fun describeContents(): Int {
      return 0
   }

   companion object CREATOR : Parcelable.Creator<MessageSendData> {
      /**
       * Reads back status, message, show in write order, and a null string written stays null.
       */
      override fun createFromParcel(parcel: Parcel): MessageSendData {
         val status = parcel.readString()
         val message = parcel.readString()
         val show = parcel.readString()
         return MessageSendData(status, message, show)

      }

      override fun newArray(size: Int): Array<MessageSendData?> {
         return arrayOfNulls(size)
      }
   }

}
