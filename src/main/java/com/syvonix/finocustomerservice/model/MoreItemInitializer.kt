/*
 * Zero-argument factory returning a fresh "more" FunctionItem on every call.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 更多
 */
internal object MoreItemInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The label text is resolved through the session's application context on each invocation.
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        return FunctionItem("MORE", context.getString(R.string.more), R.drawable.turkey_work_more)
    }
}
