package com.syvonix.finochat.repository

import com.syvonix.finochat.components.content.PrefDelegate
import com.syvonix.finochat.services.ServiceFactory

/**
 * The app's settings, kept in the default SharedPreferences of the application context.
 */
object Preferences {
    private val context get() = ServiceFactory.getInstance().sessionManager.applicationContext

    var isShowNotification: Boolean by PrefDelegate(context, "showNotification", true)

    /** Index into ThemeKit.fontStyles; 1 is the standard size. */
    var fontStyle: Int by PrefDelegate(context, "fontStyle", 1)

    /** Changes with each login, so images cached by an earlier login load again. */
    var loginTimestamp: Long by PrefDelegate(context, "loginTimestamp", 0L)

    /** Most recent first. */
    var recentEmotions: List<String> by PrefDelegate(context, "recentEmotions", emptyList<String>())

    var watermarkName: String by PrefDelegate(context, "watermarkName", "")

    var watermarkDepartment: String by PrefDelegate(context, "watermarkDepartment", "")

    var remindToStartWebAppWithPC: Boolean by PrefDelegate(context, "remindToStartWebAppWithPC", true)

    private var themeKey: String by PrefDelegate(context, "currentThemeKey", "")

    private var employeeJson: String by PrefDelegate(context, "employee", "")

    private var earpiece: Boolean by PrefDelegate(context, "handsetMode", false)

    /** "" while no theme was chosen. */
    fun getCurrentThemeKey(): String = themeKey

    fun setCurrentThemeKey(key: String) {
        themeKey = key
    }

    /** The signed-in adviser, as JSON; "" while none. */
    fun getEmployee(): String = employeeJson

    fun setEmployee(json: String) {
        employeeJson = json
    }

    /** Whether voice messages play through the earpiece. */
    fun isHandsetMode(): Boolean = earpiece

    fun setHandsetMode(handset: Boolean) {
        earpiece = handset
    }
}
