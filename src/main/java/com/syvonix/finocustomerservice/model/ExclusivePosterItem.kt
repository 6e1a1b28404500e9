/*
 * Each invocation builds a new FunctionItem for the exclusive poster entry, resolving its label
 * through the session manager's application context at call time.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R

internal object ExclusivePosterItem : () -> FunctionItem {

    override fun invoke(): FunctionItem {
        return FunctionItem(
            "EXCLUSIVE_POSTER",
            ServiceFactory.getInstance().sessionManager.applicationContext.getString(R.string.vip_poster),
            R.drawable.turkey_work_vipposter
        )
    }
}
