/*
 * A no-argument factory that returns a fresh backlog FunctionItem each time it is invoked.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 待办事项
 */
internal object BacklogItemInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // Application context comes from the session manager so the label can be resolved from
        // string resources.
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        return FunctionItem("BACKLOG", context.getString(R.string.backlog), R.drawable.turkey_work_1_2)
    }
}
