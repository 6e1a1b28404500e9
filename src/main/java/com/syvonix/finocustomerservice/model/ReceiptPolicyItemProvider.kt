/*
 * Builds the RECEIPT_POLICY function entry with a fixed label and a drawable icon, with no context
 * needed.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finocustomerservice.R

internal object ReceiptPolicyItemProvider : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        return FunctionItem(
            "RECEIPT_POLICY",
            "保单签收",
            R.drawable.turkey_work_receive
        )
    }

}
