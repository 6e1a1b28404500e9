/*
 * Builds a customer card view from a retail response, or reports no card when the response carries
 * no visiting card.
 */
package com.syvonix.finocustomerservice.service.impl

import android.content.Context
import com.syvonix.finocustomerservice.card.CustomerCardView
import com.syvonix.finocustomerservice.model.RetailResp
import io.reactivex.functions.Consumer

/** 处理零售名片 */
internal class RetailCardHandler(
    private val callback: (CustomerCardView?, String?) -> Unit,
    private val context: Context,
    private val userId: String
) : Consumer<RetailResp> {

    override fun accept(retailRsp: RetailResp) {
        // Null and empty visiting-card text both count as missing, giving the callback (null,
        // null).
        if (retailRsp.visitingCard.isNullOrEmpty()) {
            callback.invoke(null, null)
        } else {
            val cardView = CustomerCardView(context)
            cardView.userId = userId
            cardView.retailRsp = retailRsp
            // The response's level is passed alongside the new card.
            callback.invoke(cardView, retailRsp.level)
        }

    }

}
