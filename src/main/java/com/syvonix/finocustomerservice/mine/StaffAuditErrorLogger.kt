
package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.utils.Log

import io.reactivex.functions.Consumer

/**
 * Logs audit-record failures; the audit page stays unbound.
 * The error is not propagated.
 */
internal object StaffAuditErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("PersonalDetailActivity", "getStaffAuditInfo", t)
    }
}
