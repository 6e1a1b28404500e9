/*
 * Logs only the failure's message text for a staff-details load, not its stack trace.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.utils.Log

import io.reactivex.functions.Consumer

internal object StaffDetailErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Log.e("PersonalDetailActivity", "getStaffDetails : ${t.localizedMessage}")
    }
}
