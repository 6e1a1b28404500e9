/*
 * Holds an integer total together with a non-null list of Similarity results.
 */
package com.syvonix.finocustomerservice.model

data class Similarities(
    val total: Int,
    val result: List<Similarity>
)
