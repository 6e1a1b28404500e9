/*
 * Builds the MARKETING_POSTER function entry on each call, with its drawable icon and a label read
 * from string resources.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R

internal object PosterItemProvider : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The label is looked up again on every invoke, not cached.
        return ServiceFactory.getInstance().sessionManager.applicationContext.let {
            FunctionItem(
                "MARKETING_POSTER",
                it.getString(R.string.marketing_poster),
                R.drawable.turkey_work_5_1
            )
        }
    }
}
