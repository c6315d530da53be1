/*
 * Holds eight nullable strings and an optional Comments list, and copies them through a Parcel by
 * position. writeToParcel writes the strings in constructor order, then a presence marker, a size
 * and each comment. createFromParcel reads them back in the same order, so adding a field needs
 * matching changes in both places at the same position.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

class ProgramVideoData (
    val id: String?, val name: String?, val video: String?,
    val sets: String?, val reps: String?, val tempo: String?,
    val time: String?, val rest: String?, val comments: ArrayList<Comments>?
): Parcelable {
    override fun toString(): String {
        return "ProgramVideoData(id=$id, name=$name, video=$video, sets=$sets, reps=$reps, tempo=$tempo, time=$time, rest=$rest, comments=$comments)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(video)
        parcel.writeString(sets)
        parcel.writeString(reps)
        parcel.writeString(tempo)
        parcel.writeString(time)
        parcel.writeString(rest)
        // A null list writes 0 alone, and an empty list writes 1 then 0, so null and empty stay
        // distinct after a round trip. Three comments write 1, 3, then three elements.
        comments?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (comment in it){
                comment.writeToParcel(parcel,0)
            }
        }?: parcel.writeInt(0)
    }

    companion object CREATOR : Parcelable.Creator<ProgramVideoData> {
        override fun createFromParcel(parcel: Parcel): ProgramVideoData {
            return ProgramVideoData(parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString(),
            parcel.readString(),parcel.readString(),parcel.readString(),parcel.readString(),
            if (parcel.readInt() !=0){
                val size = parcel.readInt()
                val arrayList = ArrayList<Comments>(size)
                for (i in 0 until size)
                    arrayList.add(Comments.CREATOR.createFromParcel(parcel))
                arrayList
            }else{
                null
            })
        }

        override fun newArray(size: Int): Array<ProgramVideoData?> {
            return arrayOfNulls(size)
        }
    }
}
