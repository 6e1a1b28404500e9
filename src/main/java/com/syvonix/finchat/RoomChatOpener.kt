/*
 * Opens the room screen for a stored room id when invoked. ChatUIManagerImpl passes it to
 * onSessionInitOnce so the room opens only once the session has started.
 */
package com.syvonix.finchat

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter

internal class RoomChatOpener(private val roomId: String, private val context: Context) : () -> Unit {

    override fun invoke() {
        val postcard = ARouter.getInstance().build("/finoroom/roomActivity")
        postcard.withString("roomId", roomId)
        // FLAG_ACTIVITY_NEW_TASK lets the start work when the saved context is not an Activity.
        postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        postcard.navigation(context)
    }
}
