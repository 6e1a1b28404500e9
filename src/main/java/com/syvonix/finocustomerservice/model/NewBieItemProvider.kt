/*
 * Builds the NEWBIE function entry on each call, with its drawable icon and a label read from
 * string resources.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R

internal object NewBieItemProvider : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The label is read through the session manager's application context.
        return ServiceFactory.getInstance().sessionManager.applicationContext.let {
            FunctionItem(
                "NEWBIE",
                it.getString(R.string.swan_newbie_guide),
                R.drawable.turkey_work_noob
            )
        }
    }
}
