/*
 * Holds an id, a question and an answer string, and copies them through a Parcel in that order.
 * The answer field is a var, so it can be set after the object is built, and writeToParcel writes
 * its current value.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class QuestionRange(val id: String?, val question: String?, var answer: String?) : Parcelable {
    override fun toString(): String {
        return "QuestionRange(id=$id, question=$question, answer=$answer)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(question)
        parcel.writeString(answer)
    }

    companion object CREATOR : Parcelable.Creator<QuestionRange> {
        override fun createFromParcel(parcel: Parcel): QuestionRange {
            return QuestionRange(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<QuestionRange?> {
            return arrayOfNulls(size)
        }
    }
}
