/*
 * Holds status, show and message strings and copies them through a Parcel in that fixed order.
 * Both writeToParcel and createFromParcel must keep the order, since values are matched by
 * position.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class QuestionAnswer(
    val status: String?,
    val show: String?,
    val message: String?
) : Parcelable {
    override fun toString(): String {
        return "QuestionAnswerData(status=$status, show=$show, message=$message)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * There is no nested object and no marker, so the parcel holds exactly three strings, any of
     * which may be null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
    }

    companion object CREATOR : Parcelable.Creator<QuestionAnswer> {
        override fun createFromParcel(parcel: Parcel): QuestionAnswer {
            return QuestionAnswer(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<QuestionAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
