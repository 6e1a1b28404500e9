package com.syvonix.finochatmessage.chat.listener

import android.view.MotionEvent

/** What the room screen hears from its message list: the first page is shown, the list is touched. */
interface RoomListener {
    fun onInitialMessagesLoaded()

    fun onMessageListTouched(event: MotionEvent)
}
