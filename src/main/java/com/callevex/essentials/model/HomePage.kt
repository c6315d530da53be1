/*
 * Holds the content of a home screen as nullable strings plus four non-null lists, and moves it
 * through an Android Parcel. writeToParcel emits each field in declaration order. It writes every
 * list as an Int count followed by each element's own writeToParcel output.
 * CREATOR.createFromParcel reads the same sequence back and rebuilds the object positionally. The
 * two methods share no state but must agree exactly on order and types, because a Parcel carries
 * no field names. describeContents and newArray fill out the Parcelable contract.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class HomePage (
   val banner : String?,
   val next_level : String?,
   val sign_up : String?,
   val next_level_text : ArrayList<CommonText>,
    val banner_button : ArrayList<BannerButton>,
    val image_1 : String?,
    val owner_name : String?,
    val owner_detail : String?,
    val features : String?,
    val features_list : ArrayList<CommonText>,
    val programs : String?,
    val programs_list : ArrayList<CommonText>,
    val image_2 : String?,
    val section_2_title : String?,
    val section_2_detail : String?,
    val section_2_btn : String?,
    val image_3 : String?,
    val section_3_title : String?,
    val section_3_detail : String?,
    val other_button : ArrayList<OtherButton>

) : Parcelable {

    /**
     * Each list is written as its size followed by every element with flags 0, so the reader knows
     * how many nested records to consume before the next string. An empty list writes only the
     * count 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(banner)
        parcel.writeString(next_level)
        parcel.writeString(sign_up)
        parcel.writeInt(next_level_text.size)
        for (item in next_level_text) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeInt(banner_button.size)
        for (item in banner_button) {
            item.writeToParcel(parcel, 0)
        }
        // Strings resume here, and the reader expects image_1 directly after the last BannerButton
        // record, so this position is fixed.
        parcel.writeString(image_1)
        parcel.writeString(owner_name)
        parcel.writeString(owner_detail)
        parcel.writeString(features)
        parcel.writeInt(features_list.size)
        for (item in features_list) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeString(programs)
        parcel.writeInt(programs_list.size)
        for (item in programs_list) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeString(image_2)
        parcel.writeString(section_2_title)
        parcel.writeString(section_2_detail)
        parcel.writeString(section_2_btn)
        parcel.writeString(image_3)
        parcel.writeString(section_3_title)
        parcel.writeString(section_3_detail)
        // other_button comes last, so the reader's final loop consumes the rest of this object's
        // data.
        parcel.writeInt(other_button.size)
        for (item in other_button) {
            item.writeToParcel(parcel, 0)
        }
    }

    /**
     * Returns 0 since no field holds a file descriptor or other special object that would need
     * flagging.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomePage> {
        /**
         * Reads in the exact write order, taking each count before its loop. A count of 3 makes
         * the downTo loop run for i = 3, 2, 1, creating three elements. A count of 0 or less runs
         * zero times and leaves the list empty.
         */
        override fun createFromParcel(parcel: Parcel): HomePage {
            val banner = parcel.readString()
            val nextLevel = parcel.readString()
            val signUp = parcel.readString()
            val nextLevelTextMutableList = mutableListOf<CommonText>()


            val nextLevelTextLength = parcel.readInt()
            for (i in nextLevelTextLength downTo 1 step  1) {
                val nextLevelTextValue = CommonText.CREATOR.createFromParcel(parcel)
                nextLevelTextMutableList.add(nextLevelTextValue)
            }
            val nextLevelText = ArrayList(nextLevelTextMutableList)

            val bannerButtonMutableList = mutableListOf<BannerButton>()

            val bannerButtonLength = parcel.readInt()
            for (i in bannerButtonLength downTo 1 step  1) {
                val bannerButtonValue = BannerButton.CREATOR.createFromParcel(parcel)
                bannerButtonMutableList.add(bannerButtonValue)
            }
            val bannerButton = ArrayList(bannerButtonMutableList)


            // These four reads must stay between the bannerButton loop and the featuresList count,
            // matching writeToParcel.
            val image1 = parcel.readString()
            val ownerName = parcel.readString()
            val ownerDetail = parcel.readString()
            val features = parcel.readString()
            val  featuresListMutableList = mutableListOf<CommonText>()

            val featuresListLength = parcel.readInt()
            for (i in featuresListLength downTo 1 step  1) {
                val featuresListValue = CommonText.CREATOR.createFromParcel(parcel)
                featuresListMutableList.add(featuresListValue)
            }
            val featuresList = ArrayList(featuresListMutableList)

            val programs = parcel.readString()
            val  programsListMutableList = mutableListOf<CommonText>()


            val programsListLength = parcel.readInt()
            for (i in programsListLength downTo 1 step  1) {
                val programsListValue = CommonText.CREATOR.createFromParcel(parcel)
                programsListMutableList.add(programsListValue)
            }
            val programsList = ArrayList(programsListMutableList)

            val image2 = parcel.readString()
            val section2Title = parcel.readString()
            val section2Detail = parcel.readString()
            val section2Btn = parcel.readString()
            val image3 = parcel.readString()
            val section3Title = parcel.readString()
            val section3Detail = parcel.readString()

            val  otherButtonMutableList = mutableListOf<OtherButton>()

            val otherButtonLength = parcel.readInt()
            for (i in otherButtonLength downTo 1 step  1) {
                val otherButtonValue = OtherButton.CREATOR.createFromParcel(parcel)
                otherButtonMutableList.add(otherButtonValue)
            }
            val otherButton = ArrayList(otherButtonMutableList)


            // Arguments are positional in declaration order, and each list is copied into a new
            // ArrayList before being passed.
            return HomePage(banner, nextLevel, signUp, ArrayList(nextLevelText), ArrayList(bannerButton),
                    image1, ownerName, ownerDetail, features, ArrayList(featuresList), programs, ArrayList(programsList),
                    image2, section2Title, section2Detail, section2Btn, image3, section3Title, section3Detail, ArrayList(otherButton))
        }


        /**
         * Used by the framework to build a typed array of the given size, with every slot null.
         */
        override fun newArray(size: Int): Array<HomePage?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Prints every field in declaration order, showing nested lists through their own toString.
     */
    override fun toString(): String {
        return "HomePage(banner=$banner, next_level=$next_level, sign_up=$sign_up, next_level_text=$next_level_text, banner_button=$banner_button, image_1=$image_1, owner_name=$owner_name, owner_detail=$owner_detail, features=$features, features_list=$features_list, programs=$programs, programs_list=$programs_list, image_2=$image_2, section_2_title=$section_2_title, section_2_detail=$section_2_detail, section_2_btn=$section_2_btn, image_3=$image_3, section_3_title=$section_3_title, section_3_detail=$section_3_detail, other_button=$other_button)"
    }

}
