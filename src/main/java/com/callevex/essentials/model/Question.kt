/*
 * Holds status, show and message strings with an optional QuestionData, and copies them through a
 * Parcel. The three strings are written first, then an int marker. The nested QuestionData follows
 * only when the marker is nonzero.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class Question(val status: String?, val show: String?, val message: String?, val data: QuestionData?) : Parcelable {
    override fun toString(): String {
        return "Question(status=$status, show=$show, message=$message, data=$data)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
        // A null data writes only 0; otherwise 1 is written, followed by the QuestionData fields
        // in its own layout.
        data?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        }?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<Question> {
        override fun createFromParcel(parcel: Parcel): Question {
            return Question(parcel.readString(), parcel.readString(), parcel.readString(),
                if (parcel.readInt() != 0) QuestionData.CREATOR.createFromParcel(parcel) else null)
        }

        override fun newArray(size: Int): Array<Question?> {
            return arrayOfNulls(size)
        }
    }

}
