/*
 * Holds one testimonial's id, name, images and comments text, and carries them through a Parcel as
 * four nullable strings in a fixed order. Testimonials nests these inside its list, so both sides
 * must keep the same field order.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class TestimonialList(
    val id: String?,
    val name: String?,
    val images: String?,
    val comments: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(id)
            writeString(name)
            writeString(images)
            writeString(comments)
        }
    }

    override fun toString(): String {
        return "TestimonialList(id=$id, name=$name, images=$images, comments=$comments)"
    }

    companion object CREATOR : Parcelable.Creator<TestimonialList> {
        /**
         * Reads exactly four strings, so the parcel ends up positioned at the next testimonial in
         * the enclosing list.
         */
        override fun createFromParcel(parcel: Parcel): TestimonialList {
            return TestimonialList(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TestimonialList?> {
            return arrayOfNulls(size)
        }
    }

}
