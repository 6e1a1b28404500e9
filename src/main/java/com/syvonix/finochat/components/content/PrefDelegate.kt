/*
 * Backs a Kotlin property with a SharedPreferences entry stored under the key name. The typed
 * getter and putter are picked from the runtime class of defaultValue, not from T. The preferences
 * are opened lazily on the first get or set: a non-blank preferenceName opens that private file,
 * and a null or blank one opens the app's default preferences. Boolean, String, Int, Float, Long,
 * Set and List defaults are handled, and any other default type throws IllegalArgumentException on
 * every access.
 */
package com.syvonix.finochat.components.content

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import kotlin.LazyThreadSafetyMode
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class PrefDelegate<T>(val context: Context, val name: String, private val defaultValue: T, private val preferenceName: String? = null) : ReadWriteProperty<Any?, T> {

    /**
     * NONE adds no locking, so concurrent first accesses could each build this value; the context
     * is first used here.
     */
    private val preferences: SharedPreferences by lazy(mode = LazyThreadSafetyMode.NONE) {
        if (preferenceName.isNullOrBlank()) {
            PreferenceManager.getDefaultSharedPreferences(context)
        } else {
            context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        }
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        // An absent List key returns defaultValue itself; a stored "a,b" reads back as [a, b], and
        // a stored empty string splits to [""], which the filter turns into an empty list.
        @Suppress("UNCHECKED_CAST")
        return when (defaultValue) {
            is Boolean -> preferences.getBoolean(name, defaultValue) as T
            is String -> preferences.getString(name, defaultValue) as T
            is Int -> preferences.getInt(name, defaultValue) as T
            is Float -> preferences.getFloat(name, defaultValue) as T
            is Long -> preferences.getLong(name, defaultValue) as T
            is Set<*> -> preferences.getStringSet(name, defaultValue as MutableSet<String>) as T
            // Lists are stored as a comma-separated string
            is List<*> -> (if (preferences.contains(name)) preferences.getString(name, "")!!.split(",").filter { it.isNotEmpty() } else defaultValue) as T
            else -> throw IllegalArgumentException("illegal type")
        }
    }

    /**
     * value must be the same kind as defaultValue or its cast throws ClassCastException; a List is
     * joined with commas, so [a, b] is saved as "a,b".
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val editor = preferences.edit()
        @Suppress("UNCHECKED_CAST")
        when (defaultValue) {
            is Boolean -> editor.putBoolean(name, value as Boolean)
            is String -> editor.putString(name, value as String)
            is Int -> editor.putInt(name, value as Int)
            is Float -> editor.putFloat(name, value as Float)
            is Long -> editor.putLong(name, value as Long)
            is Set<*> -> editor.putStringSet(name, value as MutableSet<String>)
            is List<*> -> editor.putString(name, (value as List<String>).joinToString(","))
            else -> throw IllegalArgumentException("illegal type")
        }
        // apply returns at once and writes to disk in the background.
        editor.apply()
    }
}
