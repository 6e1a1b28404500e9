/*
 * Returns a newly built dispatch-tracking FunctionItem on each invoke, serving as a no-argument
 * factory.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 派发跟踪
 */
internal object DispatchItemInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The context is fetched on every call rather than kept in the object.
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        return FunctionItem("DISPATCH_TRACK", context.getString(R.string.dispatch_track), R.drawable.turkey_work_4_4)
    }
}
