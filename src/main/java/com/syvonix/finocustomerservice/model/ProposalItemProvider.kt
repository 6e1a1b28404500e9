/*
 * Builds the PROPOSAL function entry with a fixed label and a drawable icon, with no context
 * needed.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finocustomerservice.R

internal object ProposalItemProvider : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        return FunctionItem(
            "PROPOSAL",
            "建议书",
            R.drawable.turkey_work_proposal
        )
    }
}
