package com.syvonix.lib.applet.utils

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the runtime's shared preferences under [name]; reading gives [default] until
 * a value was written. Strings, longs, ints, booleans and floats.
 */
class PreferenceDelegate<T> @JvmOverloads constructor(
    private val context: Context,
    private val name: String,
    private val default: T,
    private val prefName: String = "fin_applet_preferences"
) : ReadWriteProperty<Any?, T> {

    private val prefs by lazy { context.applicationContext.getSharedPreferences(prefName, Context.MODE_PRIVATE) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        when (default) {
            is Long -> getLong(name, default)
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> getString(name, default as String?)
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        with(prefs.edit()) {
            when (value) {
                is Long -> putLong(name, value)
                is Int -> putInt(name, value)
                is Boolean -> putBoolean(name, value)
                is Float -> putFloat(name, value)
                else -> putString(name, value as String?)
            }
        }.apply()
    }
}
