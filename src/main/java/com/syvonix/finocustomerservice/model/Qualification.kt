/*
 * Pairs a required code string with a nullable name.
 */
package com.syvonix.finocustomerservice.model

data class Qualification(
    val code: String,
    val name: String?
)
