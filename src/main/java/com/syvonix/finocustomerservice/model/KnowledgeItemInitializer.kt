/*
 * No-argument factory producing a fresh knowledge-base FunctionItem each time it is called.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 知识库
 */
internal object KnowledgeItemInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The context is looked up on every call, so the label reflects the current resources.
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        return FunctionItem("KNOWLEDGE", context.getString(R.string.knowledge_base), R.drawable.turkey_work_1_5)
    }
}
