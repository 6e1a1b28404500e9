/*
 * Each invocation builds a new FunctionItem for the view management entry, resolving its label
 * from the application context each time it is invoked.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R

internal object ViewManagementItem : () -> FunctionItem {

    override fun invoke(): FunctionItem {
        return FunctionItem(
            "VIEW_MANAGEMENT",
            ServiceFactory.getInstance().sessionManager.applicationContext.getString(R.string.view_management),
            R.drawable.turkey_work_3_1
        )
    }
}
