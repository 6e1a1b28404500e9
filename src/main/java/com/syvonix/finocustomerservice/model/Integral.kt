/*
 * Holds a list of IntegralDetail records alongside current, size and total numbers.
 */
package com.syvonix.finocustomerservice.model

data class Integral(
    val current: Int,
    val records: List<IntegralDetail>,
    val size: Int,
    val total: Int
)
