/*
 * Groups a list of item strings under one catalog name.
 */
package com.syvonix.finocustomerservice.model

data class Industry(
    val catalog: String,
    val items: List<String>
)
