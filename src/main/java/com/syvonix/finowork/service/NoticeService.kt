package com.syvonix.finowork.service

import com.syvonix.finochat.sdk.FinoChatClient

/** Tells the screens that observe "notice" (the work benches' badges) that the notices changed. */
object NoticeService {
    @JvmStatic
    fun sendMessage() {
        FinoChatClient.getInstance().notificationManager.notifyEvent("notice", null)
    }
}
