/*
 * Carries a user record of thirty nullable strings and flattens it into a Parcel. writeToParcel
 * and createFromParcel handle the fields one by one in declaration order, and the constructor call
 * takes them positionally, so the three sequences must stay aligned. Since every field is String?,
 * a misordered read would not fail. It would instead place one field's value in another, for
 * example email ending up in mobile.
 */
package com.callevex.essentials.model

import android.os.Parcel
import android.os.Parcelable

data class LoginData (
   val id : String?,
   val uuid : String?,
   val name : String?,
   val mobile : String?,
    val email : String?,
    val is_admin : String?,
    val api_token : String?,
    val device_type : String?,
    val device_token : String?,
    val role_id : String?,
    val birth_date : String?,
    val profile : String?,
    val diet : String?,
    val position : String?,
    val team : String?,
    val height : String?,
    val starting_height : String?,
    val current_weight : String?,
    val goal_weight : String?,
    val last_login : String?,
    val created_at : String?,
    val updated_at : String?,
    val deleted_at : String?,
    val created_by : String?,
    val updated_by : String?,
    val deleted_by : String?,
    val age : String?,
    val current_subscription : String?,
    val play_number : String?,
    val profile_completed : String?
) : Parcelable {

    /**
     * Writes all thirty strings with no counts or flags. A null value passed to writeString comes
     * back as null from readString.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(uuid)
        parcel.writeString(name)
        parcel.writeString(mobile)
        parcel.writeString(email)
        parcel.writeString(is_admin)
        parcel.writeString(api_token)
        parcel.writeString(device_type)
        parcel.writeString(device_token)
        parcel.writeString(role_id)
        parcel.writeString(birth_date)
        parcel.writeString(profile)
        parcel.writeString(diet)
        parcel.writeString(position)
        parcel.writeString(team)
        parcel.writeString(height)
        parcel.writeString(starting_height)
        parcel.writeString(current_weight)
        parcel.writeString(goal_weight)
        parcel.writeString(last_login)
        // The six fields from created_at to deleted_by sit between last_login and age in both
        // methods.
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        parcel.writeString(deleted_at)
        parcel.writeString(created_by)
        parcel.writeString(updated_by)
        parcel.writeString(deleted_by)
        parcel.writeString(age)
        parcel.writeString(current_subscription)
        parcel.writeString(play_number)
        parcel.writeString(profile_completed)
    }

    /**
     * Returns 0 because nothing here needs special marshalling flags.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoginData> {
        /**
         * Reads strings in exactly the order writeToParcel wrote them. Adding a field means
         * inserting one write and one read at the same position in both methods and in the
         * constructor call.
         */
        override fun createFromParcel(parcel: Parcel): LoginData {


            // id is read first because it was written first, and position is the only way the
            // reader can locate a field.
            val id = parcel.readString()
            val uuid = parcel.readString()
            val name = parcel.readString()
            val mobile = parcel.readString()
            val email = parcel.readString()
            val is_admin = parcel.readString()
            val api_token = parcel.readString()
            val device_type = parcel.readString()
            val device_token = parcel.readString()
            val role_id = parcel.readString()
            val birth_date = parcel.readString()
            val profile = parcel.readString()
            val diet = parcel.readString()
            val position = parcel.readString()
            val team = parcel.readString()
            val height = parcel.readString()
            val starting_height = parcel.readString()
            val current_weight = parcel.readString()
            val goal_weight = parcel.readString()
            val last_login = parcel.readString()
            val created_at = parcel.readString()
            val updated_at = parcel.readString()
            val deleted_at = parcel.readString()
            val created_by = parcel.readString()
            val updated_by = parcel.readString()
            val deleted_by = parcel.readString()
            // age, current_subscription, play_number and profile_completed come last, mirroring
            // the write order.
            val age = parcel.readString()
            val current_subscription = parcel.readString()
            val play_number = parcel.readString()
            val profile_completed = parcel.readString()



         // Passes the locals positionally, so their order must match the class's declared
         // parameter order, not just their names.
         return LoginData(id, uuid, name, mobile, email, is_admin, api_token, device_type, device_token,
                 role_id, birth_date, profile, diet, position, team, height, starting_height, current_weight,
                 goal_weight, last_login, created_at, updated_at, deleted_at, created_by, updated_by, deleted_by,
                 age, current_subscription, play_number, profile_completed)
        }


        /**
         * Called by the framework when an array of LoginData is unparcelled, and returns size null
         * slots.
         */
        override fun newArray(size: Int): Array<LoginData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Lists every field, api_token and device_token included, in declaration order.
     */
    override fun toString(): String {
        return "LoginData(id=$id, uuid=$uuid, name=$name, mobile=$mobile, email=$email, is_admin=$is_admin, api_token=$api_token, device_type=$device_type, device_token=$device_token, role_id=$role_id, birth_date=$birth_date, profile=$profile, diet=$diet, position=$position, team=$team, height=$height, starting_height=$starting_height, current_weight=$current_weight, goal_weight=$goal_weight, last_login=$last_login, created_at=$created_at, updated_at=$updated_at, deleted_at=$deleted_at, created_by=$created_by, updated_by=$updated_by, deleted_by=$deleted_by, age=$age, current_subscription=$current_subscription, play_number=$play_number, profile_completed=$profile_completed)"
    }

}
