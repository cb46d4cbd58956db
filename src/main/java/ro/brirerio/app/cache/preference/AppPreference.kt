/*
 * Wraps the app's default SharedPreferences. Switches and text size are read by keys taken from
 * string resources, while integers are stored and read under keys the caller supplies.
 */
package ro.brirerio.app.cache.preference

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import ro.brirerio.app.R

/**
 * Reads the settings that AppSettingsActivity writes; the defaults match settings_preference.
 */
class AppPreference(val context: Context) {

    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    val isNotificationOn: Boolean
        get() = preferences.getBoolean(context.getString(R.string.pref_notification), true)

    /**
     * An absent key reads as 0, so a caller cannot tell a stored zero from a key that was never
     * written.
     */
    fun getInteger(key: String): Int = preferences.getInt(key, 0)

    fun setInteger(key: String, value: Int) {
        // apply writes to disk in the background, but the in-memory value is visible to getInteger
        // at once.
        preferences.edit().putInt(key, value).apply()
    }

    fun isZoomEnabled(): Boolean = preferences.getBoolean(context.getString(R.string.pref_zoom), false)

    fun isCookieEnabled(): Boolean = preferences.getBoolean(context.getString(R.string.pref_cookie), true)

    /**
     * A missing key, or one holding null, falls back to the default_text resource.
     */
    fun getTextSize(): String = preferences.getString(context.getString(R.string.pref_text_size), null)
        ?: context.getString(R.string.default_text)
}
