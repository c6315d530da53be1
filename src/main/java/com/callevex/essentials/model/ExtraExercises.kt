/*
 * Wraps a response status, show and message with an optional ExtraExercisesData and moves it
 * through a Parcel. The parcel constructor and writeToParcel use the same order: three strings,
 * then a presence flag, then the nested data body only when the flag is nonzero.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class ExtraExercises(val status:String?,val show:String?, val message:String?,val data:ExtraExercisesData?):Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            ExtraExercisesData.createFromParcel(parcel)
        } else {
            null
        }
    ) {
    }
    override fun toString(): String {
        return "ExtraExercises(status=$status, show=$show, message=$message, data=$data)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
        if(data!=null)
        {
            parcel.writeInt(1)
            data.writeToParcel(parcel,0)
        }
        else
        {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
    companion object CREATOR : Parcelable.Creator<ExtraExercises> {
        override fun createFromParcel(parcel: Parcel): ExtraExercises {
            return ExtraExercises(parcel)
        }

        override fun newArray(size: Int): Array<ExtraExercises?> {
            return arrayOfNulls(size)
        }
    }
}
