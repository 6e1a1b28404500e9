/*
 * Wraps each SpaceFile in a NetdiskSearchResult; as a stateless function object it can map any
 * stream or list of files into search results.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.NetdiskSearchResult
import com.syvonix.finochat.model.space.SpaceFile

/**
 * @param it [SpaceFile]
 * @return [NetdiskSearchResult]
 */
internal object NetdiskResultMapper : (SpaceFile) -> NetdiskSearchResult {
    override fun invoke(it: SpaceFile): NetdiskSearchResult {
        return NetdiskSearchResult(it)
    }
}
