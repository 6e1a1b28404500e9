/*
 * Builds the PUBLIC_ADVISER function entry with a fixed label and a drawable icon, with no context
 * needed.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finocustomerservice.R

internal object PublicAdviserProvider : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        return FunctionItem(
            "PUBLIC_ADVISER",
            "公共投顾",
            R.drawable.turkey_work_6_1
        )
    }
}
