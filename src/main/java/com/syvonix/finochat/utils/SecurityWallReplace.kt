package com.syvonix.finochat.utils

import com.syvonix.finochat.services.ServiceFactory

/**
 * The server may give the secrecy features its own name (AppConfig.setting.securityName): texts
 * about them ("保密群", "保密墙") then say that name in place of "保密".
 */
object SecurityWallReplace {

    private const val DEFAULT_NAME = "保密"

    fun replace(text: String): String {
        val name = ServiceFactory.getInstance().options?.appConfig?.setting?.securityName
        return if (name.isNullOrBlank()) text else text.replace(DEFAULT_NAME, name)
    }
}
