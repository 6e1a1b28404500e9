/*
 * RxJava error consumer that logs a throwable's localized message after the prefix
 * "getStaffDetails : " under the SmartCardFragment tag.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

object StaffDetailsErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Log.e("SmartCardFragment", "getStaffDetails : ${it.localizedMessage}")
    }
}
