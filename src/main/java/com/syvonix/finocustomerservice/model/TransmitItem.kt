/*
 * Each invocation builds a new FunctionItem for the transmit entry, reading its label through the
 * session manager's application context when invoked rather than once.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R

internal object TransmitItem : () -> FunctionItem {

    override fun invoke(): FunctionItem {
        return FunctionItem(
            "TRANSMIT",
            ServiceFactory.getInstance().sessionManager.applicationContext.getString(R.string.transmit_helper),
            R.drawable.turkey_work_transmit
        )
    }
}
