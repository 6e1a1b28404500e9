/*
 * Holds a single list of type strings, kept in given order.
 */
package com.syvonix.finocustomerservice.model

data class Categories(
        val types: List<String>
)
