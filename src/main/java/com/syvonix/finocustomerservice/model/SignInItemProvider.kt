/*
 * Builds the SIGN_IN function entry on each call, with its drawable icon and a label read from
 * string resources.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R

internal object SignInItemProvider : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The label is read through the session manager's application context.
        return ServiceFactory.getInstance().sessionManager.applicationContext.let {
            FunctionItem(
                "SIGN_IN",
                it.getString(R.string.sign_in),
                R.drawable.turkey_work_1_4
            )
        }
    }
}
