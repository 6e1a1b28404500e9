/*
 * Each invocation builds a new FunctionItem for the visitor list entry, reading its label from the
 * application context whenever invoked, not once.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R

internal object VisitorListItem : () -> FunctionItem {

    override fun invoke(): FunctionItem {
        return FunctionItem(
            "VISITOR_LIST",
            ServiceFactory.getInstance().sessionManager.applicationContext.getString(R.string.visitor_list),
            R.drawable.turkey_work_4_3
        )
    }
}
