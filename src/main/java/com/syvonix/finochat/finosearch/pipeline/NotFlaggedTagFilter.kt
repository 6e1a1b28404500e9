/*
 * Filter that lets tag results through only while the shared flag is unset.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.TagSearchResult
import kotlin.jvm.internal.Ref

internal class NotFlaggedTagFilter(private val flagged: Ref.BooleanRef) : (TagSearchResult) -> Boolean {
    override fun invoke(it: TagSearchResult): Boolean {
        // Checked per item, so flipping the flag mid-stream drops the items after it.
        return !flagged.element
    }
}
