/*
 * Returns a new KUNLUN_SECT FunctionItem on each invoke, acting as a no-argument factory.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finocustomerservice.R
import kotlin.jvm.functions.Function0

/**
 * 昆仑派
 */
internal object KunlunSectItemInitializer : Function0<FunctionItem> {
    override fun invoke(): FunctionItem {
        // The label is a string literal, so no context lookup happens here.
        return FunctionItem("KUNLUN_SECT", "昆仑派", R.drawable.turkey_work_kunlunpai)
    }
}
