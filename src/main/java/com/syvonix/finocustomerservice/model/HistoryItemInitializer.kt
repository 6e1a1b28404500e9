/*
 * Produces the view-history FunctionItem on demand through a no-argument function object.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 查看历史
 */
internal object HistoryItemInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // Each invoke reads the session manager's application context to resolve the label.
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        return FunctionItem("VIEW_HISTORY", context.getString(R.string.history), R.drawable.turkey_work_4_1)
    }
}
