/*
 * Carries a response with status, show, message, an optional list of DailyQuestionData and a
 * heading across a Parcel. The parcel constructor reads its arguments in Kotlin's left-to-right
 * order, which matches the order writeToParcel writes. CREATOR just delegates to that constructor.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class DailyQuestion(
    val status: String?,
    val show: String?,
    val message: String?,
    val data: ArrayList<DailyQuestionData>?,
    val heading:String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) {
            val length = parcel.readInt();
            val list = ArrayList<DailyQuestionData>()
            for (index in 0 until length) {
                list.add(DailyQuestionData.createFromParcel(parcel))
            }
            list
        } else {
            null
        },
        parcel.readString()
    )

    override fun toString(): String {
        return "DailyQuestion(status=$status, show=$show, message=$message, data=$data" +
                ",heading=$heading)";
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
        if (data != null) {
            parcel.writeInt(1)
            parcel.writeInt(data.size)
            for (item in data) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(heading)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DailyQuestion> {
        override fun createFromParcel(parcel: Parcel): DailyQuestion {
            return DailyQuestion(parcel)
        }

        override fun newArray(size: Int): Array<DailyQuestion?> {
            return arrayOfNulls(size)
        }
    }
}
