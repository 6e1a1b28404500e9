/*
 * Opens the room screen through ARouter when a Long value arrives, passing the room id, pending
 * message and two flags as extras.
 */
package com.syvonix.finocustomerservice.service.impl

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import io.reactivex.functions.Consumer

/** 跳转到房间页 */
internal class RoomNavigator(
    private val roomId: String,
    private val pendingMessage: String,
    private val isAutoKeyPopUp: Boolean,
    private val isFromSmartBot: Boolean,
    private val context: Context
) : Consumer<Long> {

    /**
     * The Long value itself is not read; its arrival is only the trigger.
     */
    override fun accept(it: Long) {
        val postcard = ARouter.getInstance().build("/finoroom/roomActivity")
        postcard.withString("roomId", roomId)
        postcard.withString("pendingMessage", pendingMessage)
        postcard.withBoolean("isAutoKeyPopUp", isAutoKeyPopUp)
        postcard.withBoolean("isFromSmartBot", isFromSmartBot)
        // CLEAR_TOP reuses a room activity already in the task and closes the screens above it
        // instead of stacking another one.
        postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        postcard.navigation(context)
    }

}
