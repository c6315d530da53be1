package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One slot of the daily-question form: question is the key sent with the answers ("1".."10"),
 * answer the value the adapter sets, selected the adapter's record of the option picked (kept for
 * rebinding rows; not sent).
 */
data class DailySelectQuestionAnswer(
    val question: String?,
    var answer: String?,
    var selected: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(question)
        parcel.writeString(answer)
        parcel.writeString(selected)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<DailySelectQuestionAnswer> {
        override fun createFromParcel(parcel: Parcel) =
            DailySelectQuestionAnswer(parcel.readString(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<DailySelectQuestionAnswer?> = arrayOfNulls(size)
    }
}
