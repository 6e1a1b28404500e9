/*
 * Builds a staff card view from a staff detail result and hands it to the callback, with null as
 * the second value.
 */
package com.syvonix.finocustomerservice.service.impl

import android.content.Context
import com.syvonix.finocustomerservice.card.StaffCardView
import com.syvonix.finocustomerservice.model.StaffDetail
import io.reactivex.functions.Consumer

/** 创建员工卡片 */
internal class StaffDetailCardHandler(
    private val callback: (StaffCardView?, String?) -> Unit,
    private val context: Context,
    private val userId: String,
    private val orderClosed: Boolean?,
    private val evaluateCallback: (() -> Unit)?
) : Consumer<StaffDetail> {

    override fun accept(t: StaffDetail) {
        val cardView = StaffCardView(context, null, 0)
        cardView.userId = userId
        cardView.setOrderClosed(orderClosed)
        cardView.staff = t
        // A missing evaluate callback becomes a no-op, so tapping evaluate does nothing instead of
        // needing a null check.
        cardView.onEvaluateClick = evaluateCallback ?: {}
        callback.invoke(
            cardView,
            null
        )
    }

}
