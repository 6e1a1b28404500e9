/*
 * Builds the invite-to-open-account FunctionItem on every invocation of this zero-argument
 * factory.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 邀你开户
 */
internal object InviteOpenAccountInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The session manager's application context supplies the label text at call time.
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        return FunctionItem("INVITE_OPEN_ACCOUNT", context.getString(R.string.invite_open_account), R.drawable.turkey_work_invite_account)
    }
}
