/*
 * Returns the current session's data handler when invoked, and throws if no session is active.
 */
package com.syvonix.finochat.netdisk.forward

import com.syvonix.finochat.services.ServiceFactory
import org.gallarel.androidsdk.MXDataHandler

internal class DataHandlerProvider : () -> MXDataHandler {

    override fun invoke(): MXDataHandler {
        return ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler
    }
}
