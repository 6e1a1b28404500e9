package com.syvonix.finocustomerservice.model

/**
 * The body of a product search by keyword.
 */
data class ProductSearchReq(val keyword: String)
