/*
 * Nullable summary of a retail entry: avatar, bound staff id and nested visiting-card items.
 */
package com.syvonix.finocustomerservice.model

data class RetailResp(
    val retailId: String?,
    val avatar: String?,
    val name:String?,
    val gender: String?,
    val level:String?,
    val bindStaffId: String?,
    val visitingCard: List<List<Item>>?
)
