/*
 * Holds status, show and message strings and moves them through a Parcel. The parcel constructor
 * reads them in the same order writeToParcel writes them.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

/**
 * This is a plain class, not a data class, so equals and hashCode compare identity, and it has no
 * copy or componentN functions.
 */
class DailyQuestionAnswer(
    val status: String?, val show: String?,
    val message: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(), parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun toString(): String {
        return "DailyQuestionAnswer(status=$status, show=$show, " +
                "message=$message)";
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
    }

    companion object CREATOR : Parcelable.Creator<DailyQuestionAnswer> {
        override fun createFromParcel(parcel: Parcel): DailyQuestionAnswer {
            return DailyQuestionAnswer(parcel)
        }

        override fun newArray(size: Int): Array<DailyQuestionAnswer?> {
            return arrayOfNulls(size)
        }
    }
}
