/*
 * Creates the my-clue FunctionItem on demand; callers invoke it like a plain function.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 我的线索
 */
internal object ClueItemInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        // Pairs the fixed id "MY_CLUE" with a resource-backed label and icon.
        return FunctionItem("MY_CLUE", context.getString(R.string.my_clue), R.drawable.turkey_work_clue)
    }
}
