/*
 * A predicate over netdisk results that returns true only while the shared Ref.BooleanRef holds
 * false. The result argument is never read, and invoke simply delegates to filterNetdisk.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.NetdiskSearchResult
import kotlin.jvm.internal.Ref

/**
 * 标志未置位时保留结果
 * @property flag 共享的标志
 */
internal class NetdiskFilter(
    private val flag: Ref.BooleanRef
) : (NetdiskSearchResult) -> Boolean {

    /**
     * @param it [NetdiskSearchResult]
     * @return 标志是否未置位
     */
    fun filterNetdisk(it: NetdiskSearchResult): Boolean {
        return !flag.element
    }

    override fun invoke(it: NetdiskSearchResult): Boolean {
        return filterNetdisk(it)
    }
}
