/*
 * RxJava error consumer that writes a throwable's localized message to the error log under
 * SmartCardFragment.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

object SmartCardErrorLogThree : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Log.e("SmartCardFragment", it.localizedMessage)

    }
}
