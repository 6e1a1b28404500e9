/*
 * Builds the OPERATE_TERMINAL function entry with a fixed label and a drawable icon, with no
 * context needed.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finocustomerservice.R

internal object OperateTerminalProvider : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        return FunctionItem(
            "OPERATE_TERMINAL",
            "内容运营",
            R.drawable.operate_terminal
        )
    }
}
