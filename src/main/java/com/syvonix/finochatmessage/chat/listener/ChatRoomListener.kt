package com.syvonix.finochatmessage.chat.listener

/** The room screen's reaction to the soft keyboard coming up over the message list. */
interface ChatRoomListener {
    fun onKeyboardShown()
}
