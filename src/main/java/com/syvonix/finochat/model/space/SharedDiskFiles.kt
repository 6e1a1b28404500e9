/*
 * Holds one page of shared-disk files with its page number, page size and total count.
 */
package com.syvonix.finochat.model.space

data class SharedDiskFiles(
    val content: List<SharedDiskFile>, val page: Int, val size: Int, val total: Int
)
