package com.syvonix.finocustomerservice.model

/**
 * One page of products; number counts the pages from 0.
 */
data class Products(val content: List<Product>, val number: Int)
