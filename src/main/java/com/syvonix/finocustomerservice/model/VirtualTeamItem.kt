/*
 * Each invocation builds a new FunctionItem for the virtual team entry, reading its label through
 * the session manager's application context at call time.
 */
package com.syvonix.finocustomerservice.model

import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R

internal object VirtualTeamItem : () -> FunctionItem {

    override fun invoke(): FunctionItem {
        return FunctionItem(
            "VIRTUAL_TEAM",
            ServiceFactory.getInstance().sessionManager.applicationContext.getString(R.string.virtual_team_management),
            R.drawable.turkey_work_6_1
        )
    }
}
