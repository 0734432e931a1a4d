/*
 * Reads and writes the login state and settings that screens share. Each call opens the same
 * private preferences file by name. With a null context, reads give null or false and writes do
 * nothing.
 */
package com.obrirel.tiktik.utils

import android.content.Context

/**
 * The app's stored settings and login state, in one SharedPreferences file.
 */
object AppPrefs {
    private const val PREFS_NAME = "tiktik_prefs"

    private fun prefs(context: Context?) = context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getStringPref(key: String, context: Context?): String? = prefs(context)?.getString(key, null)

    fun putStringPref(key: String, value: String?, context: Context?) {
        // apply() updates memory at once and writes to disk later; a null value removes the key.
        prefs(context)?.edit()?.putString(key, value)?.apply()
    }

    fun getBooleanPref(key: String, context: Context?): Boolean = prefs(context)?.getBoolean(key, false) ?: false

    fun putBooleanPref(key: String, value: Boolean, context: Context?) {
        prefs(context)?.edit()?.putBoolean(key, value)?.apply()
    }
}
