/*
 * Holds the app-wide configuration record (string settings, four category, feedback and caption
 * lists, a countdown image and an optional home page) and moves it through an Android Parcel.
 * writeToParcel lays the fields out in a fixed sequence, and CREATOR.createFromParcel reads them
 * back in exactly that sequence, so both sides must be edited together. Each list travels as a
 * count followed by its elements. The nullable home page travels behind a 1/0 presence flag.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Every string may be null. The four lists are non-null but may be empty. home_page is the only
 * nested object that may be null.
 */
data class ConfigData(
    val public_key: String?,
    val secret_key: String?,
    val currency: String?,
    val faq: String?,
    val congratulation_video: String?,
    val about_us: String?,
    val shop_link: String?,
    val block_user: String?,
    val terms_conditions: String?,
    val privacy_policy: String?,
    val profile_category: ArrayList<ProfileCategory>,
    val home_category: ArrayList<HomeCategory>,
    val workout_feedback_list: ArrayList<WorkoutFeedBackList>,
    val play_number_caption: ArrayList<PlayNumberCaption>,
    val countdown_image: String?,
    val home_page: HomePage?
) : Parcelable {

    /**
     * Prints only some of the fields: congratulation_video, shop_link, block_user,
     * play_number_caption and countdown_image do not appear in the text.
     */
    override fun toString(): String {
        return "ConfigData(public_key=$public_key, secret_key=$secret_key, currency=$currency, faq=$faq, about_us=$about_us, terms_conditions=$terms_conditions, privacy_policy=$privacy_policy, profile_category=$profile_category, home_category=$home_category, home_page=$home_page" +
                ",workout_feedback_list=$workout_feedback_list)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(public_key)
        parcel.writeString(secret_key)
        parcel.writeString(currency)
        parcel.writeString(faq)
        parcel.writeString(congratulation_video)
        parcel.writeString(about_us)
        parcel.writeString(shop_link)
        parcel.writeString(block_user)
        parcel.writeString(terms_conditions)
        parcel.writeString(privacy_policy)
        // Each list is written as its size, then its elements with flags 0. A list of two
        // categories writes 2 followed by both category bodies, and an empty list writes only 0.
        parcel.writeInt(profile_category.size)
        for (d in profile_category)
            d.writeToParcel(parcel, 0)
        parcel.writeInt(home_category.size)
        for (d in home_category)
            d.writeToParcel(parcel, 0)
        parcel.writeInt(workout_feedback_list.size)
        for (d in workout_feedback_list)
            d.writeToParcel(parcel, 0)
        parcel.writeInt(play_number_caption.size)
        for (d in play_number_caption)
            d.writeToParcel(parcel, 0)
        parcel.writeString(countdown_image)
        // A 1 flag means a HomePage body follows and 0 means null, so the reader can tell the two
        // cases apart without a sentinel value.
        if (home_page != null) {
            parcel.writeInt(1)
            home_page.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * 0 reports that the flattened form holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ConfigData> {
        /**
         * Reads in the same order writeToParcel wrote. Reading any field out of turn would shift
         * every later value and misparse the rest of the stream.
         */
        override fun createFromParcel(parcel: Parcel): ConfigData {
            val public_key = parcel.readString()
            val secret_key = parcel.readString()
            val currency = parcel.readString()
            val faq = parcel.readString()
            val congratulation_video = parcel.readString()
            val about_us = parcel.readString()
            val shop_link = parcel.readString()
            val block_user = parcel.readString()
            val terms_conditions = parcel.readString()
            val privacy_policy = parcel.readString()
            // The count read here bounds the loop. With 0, no ProfileCategory is read and the list
            // stays empty, matching what writeToParcel wrote for an empty list.
            val profile_category_length = parcel.readInt()
            val profile_category = ArrayList<ProfileCategory>()
            for (index in 0 until profile_category_length) {
                profile_category.add(ProfileCategory.createFromParcel(parcel))
            }
            val home_category_length = parcel.readInt()
            val home_category = ArrayList<HomeCategory>()
            for (index in 0 until home_category_length) {
                home_category.add(HomeCategory.CREATOR.createFromParcel(parcel))
            }
            val workout_feedback_list_length = parcel.readInt()
            val workout_feedback_list = ArrayList<WorkoutFeedBackList>()
            for (index in 0 until workout_feedback_list_length) {
                workout_feedback_list.add(WorkoutFeedBackList.createFromParcel(parcel))
            }
            val play_number_caption_length = parcel.readInt()
            val play_number_caption = ArrayList<PlayNumberCaption>()
            for (index in 0 until play_number_caption_length) {
                play_number_caption.add(PlayNumberCaption.createFromParcel(parcel))
            }
            val countdown_image=parcel.readString()
            // Any nonzero flag, not only 1, is taken to mean a HomePage body follows.
            val homePage = if (parcel.readInt() != 0) {
                HomePage.createFromParcel(parcel)
            } else {
                null
            }
            return ConfigData(
                public_key,
                secret_key,
                currency,
                faq,
                congratulation_video,
                about_us,
                shop_link,
                block_user,
                terms_conditions,
                privacy_policy,
                profile_category,
                home_category,
                workout_feedback_list,
                play_number_caption,
                countdown_image,
                homePage
            )
        }

        /**
         * The framework uses this to build typed arrays, and every slot starts out null.
         */
        override fun newArray(size: Int): Array<ConfigData?> {
            return arrayOfNulls(size)
        }
    }
}
