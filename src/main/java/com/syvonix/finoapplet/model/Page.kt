/*
 * Pairs a list of items with an integer total; out T makes Page covariant.
 */
package com.syvonix.finoapplet.model

data class Page<out T> (
    val total: Int,
    val list: List<T>
)
