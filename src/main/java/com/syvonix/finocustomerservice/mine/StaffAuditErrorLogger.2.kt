package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

/**
 * Logs getStaffAuditDetails failures by message only. The error is not propagated.
 */
object StaffAuditErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Log.e("SmartCardFragment", "getStaffAuditDetails : ${it.localizedMessage}")
    }
}
