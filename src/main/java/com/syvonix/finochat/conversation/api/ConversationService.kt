package com.syvonix.finochat.conversation.api

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider

/** The conversation list, as the host's chat UI manager reaches it through ARouter (/finoconversation/conversationService). */
interface ConversationService : IProvider {
    fun conversationFragment(): Fragment
    fun notifyConversationDataChanged(fragment: Fragment)
    fun locateToNextConversationWithUnreadMessages(fragment: Fragment)
}
