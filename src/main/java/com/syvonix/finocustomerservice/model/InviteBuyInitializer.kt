/*
 * Factory object that builds the invite-to-buy FunctionItem afresh whenever it is invoked.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 邀你购买
 */
internal object InviteBuyInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The label comes from string resources through the session's application context.
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        return FunctionItem("INVITE_BUY", context.getString(R.string.invite_buy), R.drawable.turkey_work_invite_buy)
    }
}
