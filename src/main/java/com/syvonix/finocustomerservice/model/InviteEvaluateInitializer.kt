/*
 * Creates the invite-to-evaluate FunctionItem as a no-argument factory, with a new item per call.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 邀你评价
 */
internal object InviteEvaluateInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // Resolves the label from resources through the session manager's application context each
        // time.
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        return FunctionItem("INVITE_EVALUATE", context.getString(R.string.invite_evaluate), R.drawable.turkey_work_invite_appraisal)
    }
}
