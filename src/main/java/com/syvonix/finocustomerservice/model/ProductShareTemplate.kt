package com.syvonix.finocustomerservice.model

/**
 * The product share card's data: the staff line shows only when isStaff.
 */
data class ProductShareTemplate(
        val isStaff: Boolean,
        val staffName: String?,
        val time: String?,
        val companyLogo: String?,
        val productBg: String?,
        val productTitle: String?,
        val productDesc: String?
)
