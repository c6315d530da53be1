/*
 * Carries a response with status, show, message, a pdf value and a shop url, all nullable strings,
 * through a Parcel. Fields are written and read in declaration order, and CREATOR delegates to the
 * parcel constructor.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class DrinkNutrition(
    val status: String?,
    val show: String?,
    val message: String?,
    val pdf: String?,
    val shop_url: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun toString(): String {
        return "DrinkNutrition(status=$status, show=$show, message=$message, pdf=$pdf" +
                ",shop_url=$shop_url)";
    }

    override fun describeContents(): Int {
        return 0;
    }

    /**
     * pdf and shop_url follow the three response strings. Reordering these writes without changing
     * the constructor would swap the values on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(show)
        parcel.writeString(message)
        parcel.writeString(pdf)
        parcel.writeString(shop_url)
    }

    companion object CREATOR : Parcelable.Creator<DrinkNutrition> {
        override fun createFromParcel(parcel: Parcel): DrinkNutrition {
            return DrinkNutrition(parcel)
        }

        override fun newArray(size: Int): Array<DrinkNutrition?> {
            return arrayOfNulls(size)
        }
    }
}
