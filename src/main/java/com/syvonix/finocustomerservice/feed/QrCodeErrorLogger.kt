/*
 * RxJava error consumer that logs a throwable's localized message under the MyQrCodeActivity tag.
 */
package com.syvonix.finocustomerservice.feed

import com.syvonix.finochat.utils.Log
import io.reactivex.functions.Consumer

internal object QrCodeErrorLogger : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        Log.e("MyQrCodeActivity", e.localizedMessage)
    }
}
