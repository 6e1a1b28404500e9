package com.syvonix.finchat

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.syvonix.finoapplet.finoappletapi.AppletService
import com.syvonix.finochat.conversation.api.ConversationService
import com.syvonix.finochat.finocontactsapi.SelectorService

// The router finds this injector by the class name "ChatUIManagerImpl$$ARouter$$Autowired".
class `ChatUIManagerImpl$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = m.a.a.a.d.a.b().a(SerializationService::class.java)
        // Any target other than ChatUIManagerImpl throws ClassCastException.
        val substitute = target as ChatUIManagerImpl
        // The casts are to nullable types, so a lookup that returns null stores null rather than
        // throwing.
        substitute.conversationService = m.a.a.a.d.a.b().a("/finoconversation/conversationService").t() as ConversationService?
        substitute.selectorService = m.a.a.a.d.a.b().a("/finocontacts/service/selectorService").t() as SelectorService?
        substitute.appletService = m.a.a.a.d.a.b().a("/finoapplet/appletService").t() as AppletService?
    }
}
