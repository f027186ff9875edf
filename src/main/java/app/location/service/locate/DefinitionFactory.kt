package app.location.service.locate

import android.content.Context
import android.content.SharedPreferences
import com.faerqwr.rqwrwe.cxarerw.AppHolder

/**
 * The app's key-value store, kept in SharedPreferences.
 */
object DefinitionFactory {

    private const val NAME = "app_data"

    // Looked up on each call, so the store always belongs to the current application.
    private fun prefs(): SharedPreferences =
        AppHolder.appContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getInstance(): DefinitionFactory = this

    /** A null value removes the key. */
    fun put(key: String, value: Any?) {
        val editor = prefs().edit()
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /** Reads the key as the type of the default, which is returned when the key is absent. */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, default: T): T {
        val prefs = prefs()
        return when (default) {
            is String -> prefs.getString(key, default)
            is Boolean -> prefs.getBoolean(key, default)
            is Int -> prefs.getInt(key, default)
            is Long -> prefs.getLong(key, default)
            is Float -> prefs.getFloat(key, default)
            else -> prefs.all[key] ?: default
        } as T
    }

    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs().getBoolean(key, default)

    fun getString(key: String): String? = prefs().getString(key, null)
}
