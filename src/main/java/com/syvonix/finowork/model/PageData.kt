/*
 * Holds one page of items of any type with paging counts.
 */
package com.syvonix.finowork.model

data class PageData<T>(
        val total: Int,
        val size: Int,
        val currentPage: Int,
        val items: List<T>
)
