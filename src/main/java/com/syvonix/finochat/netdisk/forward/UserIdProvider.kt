package com.syvonix.finochat.netdisk.forward

import com.syvonix.finochat.services.ServiceFactory

internal class UserIdProvider : () -> String {
    override fun invoke(): String {
        // Throws when no session is active; read once, then cached by lazy.
        return ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId
    }
}
