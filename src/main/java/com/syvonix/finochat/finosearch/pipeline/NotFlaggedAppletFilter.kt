/*
 * Predicate that ignores its item and passes it only while the shared flag is false.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.AppletSearchResult
import kotlin.jvm.internal.Ref

internal class NotFlaggedAppletFilter(private val flagged: Ref.BooleanRef) : (AppletSearchResult) -> Boolean {
    override fun invoke(it: AppletSearchResult): Boolean {
        // The flag is read on each call, so setting it stops all later items.
        return !flagged.element
    }
}
