/*
 * One page of activity details together with its paging size and totals.
 */
package com.syvonix.finocustomerservice.model

data class Activities(
    val content: List<ActivityDetail>,
    val size: Int,
    val totalPages: Int,
    val totalElements: Int
)
