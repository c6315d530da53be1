/*
 * Holds two optional lists, QuestionText entries and QuestionRange entries, and copies them
 * through a Parcel. Each list is written as a presence marker, then its size, then each element's
 * own parcel data. The text list always comes before the range list on both sides.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class QuestionData(
    val text: ArrayList<QuestionText>?,
    val range: ArrayList<QuestionRange>?
) : Parcelable {
    override fun toString(): String {
        return "QuestionData(text=$text, range=$range)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list writes 0 alone, and an empty list writes 1 and 0, so the reader can tell
        // null from empty. Two entries write 1, 2, then both entries.
        text?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (text in it) {
                text.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)

        range?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (range in it) {
                range.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<QuestionData> {
        override fun createFromParcel(parcel: Parcel): QuestionData {
            return QuestionData(
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val arrayList = ArrayList<QuestionText>(size)
                    for (i in 0 until size)
                        arrayList.add(QuestionText.CREATOR.createFromParcel(parcel))
                    arrayList
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val arrayList = ArrayList<QuestionRange>(size)
                    for (i in 0 until size)
                        arrayList.add(QuestionRange.CREATOR.createFromParcel(parcel))
                    arrayList
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<QuestionData?> {
            return arrayOfNulls(size)
        }
    }
}
