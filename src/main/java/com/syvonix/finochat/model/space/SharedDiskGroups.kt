/*
 * Holds one page of shared-disk groups with its page number, page size and total count.
 */
package com.syvonix.finochat.model.space

data class SharedDiskGroups(val content: List<SharedDiskGroup>, val page: Int, val size: Int, val total: Int)
