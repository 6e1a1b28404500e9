package com.syvonix.finchat

import android.content.Context
import android.content.Intent

internal class RoomChatOpener(private val roomId: String, private val context: Context) : () -> Unit {

    override fun invoke() {
        val postcard = m.a.a.a.d.a.b().a("/finoroom/roomActivity")
        postcard.a("roomId", roomId)
        // NEW_TASK lets the room open from a non-activity context once the session callback fires.
        postcard.c(Intent.FLAG_ACTIVITY_NEW_TASK)
        postcard.a(context)
    }
}
