/*
 * Builds the data-overview FunctionItem each time it is invoked, as a no-argument factory object.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 数据概览
 */
internal object DataItemInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The label is resolved from the session's application context at call time.
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        return FunctionItem("DATA_OVERVIEW", context.getString(R.string.data_overview), R.drawable.turkey_work_4_2)
    }
}
