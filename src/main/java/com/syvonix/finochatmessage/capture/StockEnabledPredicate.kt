/*
 * Passes or blocks text events by the app config's room-menu stock flag, ignoring the text itself.
 */
package com.syvonix.finochatmessage.capture

import com.syvonix.finochat.services.ServiceFactory
import io.reactivex.functions.Predicate

internal object StockEnabledPredicate : Predicate<CharSequence> {
    override fun test(it: CharSequence): Boolean {
        return ServiceFactory.getInstance().options.appConfig.roomMenu.stock
    }
}
