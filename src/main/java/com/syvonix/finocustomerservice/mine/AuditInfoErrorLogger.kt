/*
 * Logs a failed staff-audit lookup under the activity's tag, keeping the throwable.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.utils.Log

import io.reactivex.functions.Consumer

internal object AuditInfoErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("PersonalDetailActivity", "getStaffAuditInfo", t)
    }
}
