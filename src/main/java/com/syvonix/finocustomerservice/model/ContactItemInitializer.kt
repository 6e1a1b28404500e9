/*
 * Supplies a new contact FunctionItem whenever invoked, acting as a zero-argument factory.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 通讯录
 */
internal object ContactItemInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The session manager's application context resolves the label string on each call.
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        return FunctionItem("CONTACT", context.getString(R.string.contact), R.drawable.turkey_work_addresslist)
    }
}
