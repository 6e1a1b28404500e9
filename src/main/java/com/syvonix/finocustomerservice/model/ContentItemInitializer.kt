/*
 * Zero-argument factory returning the content-dispatch FunctionItem, rebuilt on every invocation.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 内容派发
 */
internal object ContentItemInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        // The id is a fixed key, while the label comes from string resources and the icon from a
        // drawable.
        return FunctionItem("CONTENT_DISPATCH", context.getString(R.string.content_dispatch), R.drawable.turkey_work_2_1)
    }
}
