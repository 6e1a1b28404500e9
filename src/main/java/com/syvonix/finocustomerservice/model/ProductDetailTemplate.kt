/*
 * Immutable holder of app identity plus a product's name, income type and optional income index.
 */
package com.syvonix.finocustomerservice.model

data class ProductDetailTemplate(
        val appId: String,
        val appName: String,
        val appLogo: String,
        val productName: String,
        val incomeIndex: Double?,
        val incomeType: String
)
