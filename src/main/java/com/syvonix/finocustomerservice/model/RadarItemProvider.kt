/*
 * Builds the FISSION_RADAR function entry on each call, with its drawable icon and a label read
 * from string resources.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R

internal object RadarItemProvider : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The label is read through the session manager's application context.
        return ServiceFactory.getInstance().sessionManager.applicationContext.let {
            FunctionItem(
                "FISSION_RADAR",
                it.getString(R.string.crack_radar),
                R.drawable.turkey_work_4_5
            )
        }
    }
}
