/*
 * A predicate over share disk results that returns true only while the shared Ref.BooleanRef holds
 * false. The result argument is never read, and invoke delegates directly to filterShareDisk.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.ShareDiskSearchResult
import kotlin.jvm.internal.Ref

/**
 * 标志未置位时保留结果
 * @property flag 共享的标志
 */
internal class ShareDiskFilter(
    private val flag: Ref.BooleanRef
) : (ShareDiskSearchResult) -> Boolean {

    /**
     * @param it [ShareDiskSearchResult]
     * @return 标志是否未置位
     */
    fun filterShareDisk(it: ShareDiskSearchResult): Boolean {
        return !flag.element
    }

    override fun invoke(it: ShareDiskSearchResult): Boolean {
        return filterShareDisk(it)
    }
}
