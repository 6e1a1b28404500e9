/*
 * Builds the ONLINE_ADD_STAFF function entry with a fixed label and a drawable icon.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finocustomerservice.R

internal object OnlineAddStaffItemProvider : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The label is a literal, so it never changes with locale resources.
        return FunctionItem(
            "ONLINE_ADD_STAFF",
            "在线增员",
            R.drawable.turkey_work_addstaff
        )
    }
}
