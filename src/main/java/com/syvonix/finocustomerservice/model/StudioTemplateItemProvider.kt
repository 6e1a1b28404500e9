/*
 * Builds the STUDIO_TEMPLATE function entry on each call, with its drawable icon and a label read
 * from string resources.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R

internal object StudioTemplateItemProvider : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The label is looked up again on every invoke, not cached.
        return ServiceFactory.getInstance().sessionManager.applicationContext.let {
            FunctionItem(
                "STUDIO_TEMPLATE",
                it.getString(R.string.studio_template),
                R.drawable.turkey_work_studio_template
            )
        }
    }

}
