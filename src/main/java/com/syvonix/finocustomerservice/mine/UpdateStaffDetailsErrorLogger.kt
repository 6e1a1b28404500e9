/*
 * RxJava error consumer that logs a throwable's localized message after the prefix
 * "updateStaffDetails : " under the SmartCardFragment tag.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

object UpdateStaffDetailsErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Log.e("SmartCardFragment", "updateStaffDetails : ${throwable.localizedMessage}")
    }
}
