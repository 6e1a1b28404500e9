/*
 * Logs the localized message of a failed merge or close request under the MergeActivity tag.
 */
package com.syvonix.finocustomerservice.orders.knowledge

import io.reactivex.functions.Consumer
import org.gallarel.androidsdk.util.Log

internal object MergeErrorLogger : Consumer<Throwable?> {
    override fun accept(t: Throwable?) {
        Log.e("MergeActivity", t?.localizedMessage)
    }

}
