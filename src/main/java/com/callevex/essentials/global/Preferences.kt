package com.callevex.essentials.global

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored settings (login flag, user details, configs, tokens) in one SharedPreferences
 * file. A missing String reads as "" and a missing Boolean as false.
 */
object Preferences {

    private const val PREFERENCE_NAME = "essentials_preferences"

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    fun getPreference(context: Context, key: String): String =
        preferences(context).getString(key, "") ?: ""

    fun getPreference_boolean(context: Context, key: String): Boolean =
        preferences(context).getBoolean(key, false)

    fun setPreference(context: Context, key: String, value: String) {
        preferences(context).edit().putString(key, value).apply()
    }

    fun setPreference(context: Context, key: String, value: Boolean) {
        preferences(context).edit().putBoolean(key, value).apply()
    }

    fun removePreference(context: Context, key: String) {
        preferences(context).edit().remove(key).apply()
    }
}
