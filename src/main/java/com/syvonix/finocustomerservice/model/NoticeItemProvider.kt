/*
 * Builds the NOTICE function entry on each call, with its drawable icon and a label read from
 * string resources.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R

internal object NoticeItemProvider : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // Uses the session's application context, so the label follows the app's resources.
        return ServiceFactory.getInstance().sessionManager.applicationContext.let {
            FunctionItem(
                "NOTICE",
                it.getString(R.string.notice),
                R.drawable.turkey_work_1_3
            )
        }
    }
}
