/*
 * Holds one question with its id and a changeable answer, and lets Android pass it between
 * components as a Parcel. Its three nullable strings are written in a fixed order and read back in
 * that same order by CREATOR.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class QuestionText(
    val id: String?,
    val question: String?,
    var answer: String?,

    ) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(id)
            writeString(question)
            writeString(answer)
        }
    }

    override fun toString(): String {
        return "QuestionText(id=$id, question=$question, answer=$answer)"
    }

    companion object CREATOR : Parcelable.Creator<QuestionText> {
        /**
         * Reads id, question and answer in the order writeToParcel wrote them. Reordering either
         * side would swap the fields silently.
         */
        override fun createFromParcel(parcel: Parcel): QuestionText {
            return QuestionText(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<QuestionText?> {
            return arrayOfNulls(size)
        }
    }
}
