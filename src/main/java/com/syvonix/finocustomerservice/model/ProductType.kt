package com.syvonix.finocustomerservice.model

/**
 * One product type (adviserZone/product/types), a tab of the products screen.
 */
data class ProductType(val id: String, val name: String, val sort: String)
