package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One line of text in a home-page list (next_level_text, features_list, programs_list).
 * ProgramsList is the same shape and stays unused. The parcel holds only the one string, so a null
 * text reads back as null.
 */
data class CommonText(
    val text: String?
) : Parcelable {

    override fun toString(): String {
        return "CommonText(text=$text)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonText> {
        override fun createFromParcel(parcel: Parcel): CommonText {
            return CommonText(parcel.readString())
        }

        override fun newArray(size: Int): Array<CommonText?> {
            return arrayOfNulls(size)
        }
    }
}
