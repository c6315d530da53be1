/*
 * Pairs a question id with its text and passes both through a Parcel, id first. DailyQuestion
 * reads a run of these after a count, so each entry must consume exactly two strings.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class DailyQuestionData(
    val id: String?, val question: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun toString(): String {
        return "DailyQuestionData(id=$id, question=$question)";
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(question)
    }

    companion object CREATOR : Parcelable.Creator<DailyQuestionData> {
        override fun createFromParcel(parcel: Parcel): DailyQuestionData {
            return DailyQuestionData(parcel)
        }

        override fun newArray(size: Int): Array<DailyQuestionData?> {
            return arrayOfNulls(size)
        }
    }
}
