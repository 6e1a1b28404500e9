/*
 * Fills ChatUIManagerImpl's service fields for the router. The inject method casts the target and
 * then resolves each of the three services by its route path. Each result is cast with a nullable
 * type, so a path with no provider leaves its field null.
 */
package com.syvonix.finchat

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finoapplet.finoappletapi.AppletService
import com.syvonix.finochat.conversation.api.ConversationService
import com.syvonix.finochat.finocontactsapi.SelectorService

// The router finds this injector by the class name "ChatUIManagerImpl$$ARouter$$Autowired".
class `ChatUIManagerImpl$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be a ChatUIManagerImpl, or this cast throws ClassCastException.
        val substitute = target as ChatUIManagerImpl
        substitute.conversationService = ARouter.getInstance().build("/finoconversation/conversationService").navigation() as ConversationService?
        substitute.selectorService = ARouter.getInstance().build("/finocontacts/service/selectorService").navigation() as SelectorService?
        substitute.appletService = ARouter.getInstance().build("/finoapplet/appletService").navigation() as AppletService?
    }
}
