/*
 * Builds the SHARED_DISK function entry on each call, with its drawable icon and a label read from
 * string resources.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R

internal object PublicNetDishItemProvider : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The label is read through the session manager's application context.
        return ServiceFactory.getInstance().sessionManager.applicationContext.let {
            FunctionItem(
                "SHARED_DISK",
                it.getString(R.string.swan_public_netdisk),
                R.drawable.turkey_work_shareddisk
            )
        }
    }

}
