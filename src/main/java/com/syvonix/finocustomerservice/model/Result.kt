/*
 * Immutable data holder wrapping one result string, with generated equality and copy.
 */
package com.syvonix.finocustomerservice.model

data class Result(val result: String)
