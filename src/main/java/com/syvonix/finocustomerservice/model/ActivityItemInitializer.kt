/*
 * Produces the activity-management FunctionItem as a no-argument factory, building a new item on
 * every call.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 活动管理
 */
internal object ActivityItemInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // Label text is read from string resources through the session's application context.
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        return FunctionItem("ACTIVITY_MANAGEMENT", context.getString(R.string.activity_management), R.drawable.turkey_work_3_2)
    }
}
