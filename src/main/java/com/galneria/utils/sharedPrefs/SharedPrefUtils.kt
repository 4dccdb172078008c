package com.galneria.utils.sharedPrefs

import android.content.Context
import com.galneria.utils.Hashes

/**
 * A missing key reads back as an empty string, so an absent value and a stored empty value look
 * the same.
 */
object SharedPrefUtils {

    /**
     * The file name is hashed, so changing this string or Hashes.hash loses access to values
     * already saved.
     */
    val ID_STORAGE_KEY = Hashes.hash("ID_STORAGE_PREFS")

    /**
     * Function that save shared preference
     *
     * @param context [Context]
     */
    fun saveSharedPreference(context: Context, name: String, value: String) {
        // apply() writes to disk asynchronously, but a following read in this process already sees
        // the new value.
        context.getSharedPreferences(
            ID_STORAGE_KEY,
            Context.MODE_PRIVATE,
        )
            .edit()
            .putString(Hashes.hash(name), value)
            .apply()
    }

    /**
     * Function that retrieves the value of a stored shared preference
     *
     * @param context [Context]
     */
    fun getSharedPreference(context: Context, name: String): String =
        context.getSharedPreferences(
            ID_STORAGE_KEY,
            Context.MODE_PRIVATE,
        ).getString(Hashes.hash(name), "")
            .orEmpty()
}
