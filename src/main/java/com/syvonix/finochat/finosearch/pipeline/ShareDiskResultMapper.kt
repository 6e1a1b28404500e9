/*
 * Wraps each ShareNetdiskInfo in a ShareDiskSearchResult; as a stateless function object it can
 * map any stream or list of share disk entries into search results.
 */
package com.syvonix.finochat.finosearch.pipeline

import com.syvonix.finochat.finosearch.model.ShareDiskSearchResult
import com.syvonix.finochat.finosearch.rest.model.ShareNetdiskInfo

/**
 * @param it [ShareNetdiskInfo]
 * @return [ShareDiskSearchResult]
 */
internal object ShareDiskResultMapper : (ShareNetdiskInfo) -> ShareDiskSearchResult {
    override fun invoke(it: ShareNetdiskInfo): ShareDiskSearchResult {
        return ShareDiskSearchResult(it)
    }
}
