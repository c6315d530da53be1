/*
 * Pairs an id and description with a non-null list of Details, and flattens all of it into a
 * Parcel. Unlike the response wrappers, the list is written with just its count and no presence
 * flag. The reader rebuilds it item by item through the parcel methods of Details.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class SessionDetail(
    val id: String?,
    val description: String?,
    val detail: ArrayList<Details>

) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(id)
            writeString(description)
            // No null flag is needed because detail cannot be null. An empty list writes only a 0
            // count.
            writeInt(detail.size)
            for (w in detail) {
                w.writeToParcel(dest, 0)
            }
        }

    }

    override fun toString(): String {
        return "SessionDetail(id=$id, description=$description, detail=$detail)"
    }


    companion object CREATOR : Parcelable.Creator<SessionDetail> {
        override fun createFromParcel(parcel: Parcel): SessionDetail {
            return SessionDetail(
                parcel.readString(),
                parcel.readString(),
                parcel.run {
                    // run makes the parcel the receiver, so this readInt reads the count that was
                    // written after description.
                    val size = readInt()
                    val x = ArrayList<Details>(size)
                    for (w in size downTo 1) {
                        // this@run passes the same parcel on, so each Details continues from where
                        // the previous one stopped.
                        x.add(Details.createFromParcel(this@run))
                    }
                    x
                }

            )
        }

        override fun newArray(size: Int): Array<SessionDetail?> {
            return arrayOfNulls(size)
        }
    }
}
