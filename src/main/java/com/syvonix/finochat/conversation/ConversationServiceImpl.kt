package com.syvonix.finochat.conversation

import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.conversation.api.ConversationService
import com.syvonix.finochat.conversation.view.ConversationFragment

/** The conversation list's provider: hands the host the list screen and passes its requests on to it. */
@Route(path = "/finoconversation/conversationService")
class ConversationServiceImpl : ConversationService {

    override fun init(context: Context?) {
    }

    override fun conversationFragment(): Fragment =
            ARouter.getInstance().build("/finoconversation/conversationFragment").navigation() as Fragment

    override fun notifyConversationDataChanged(fragment: Fragment) {
        (fragment as? ConversationFragment)?.refresh()
    }

    override fun locateToNextConversationWithUnreadMessages(fragment: Fragment) {
        (fragment as? ConversationFragment)?.locateToNextConversationWithUnreadMessages()
    }
}
