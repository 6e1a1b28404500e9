/*
 * Error consumer for message searches; it logs the throwable's localized message under the tag
 * SearchViewModel.
 */
package com.syvonix.finochat.finosearch.category

import io.reactivex.functions.Consumer
import org.gallarel.androidsdk.util.Log

internal object SearchMessageErrorHandler: Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Log.e("SearchViewModel", it.localizedMessage)
    }
}
