/*
 * Holds one ranked entry: id, name, integer rank and a Double point value.
 */
package com.syvonix.finocustomerservice.model

data class Rank(val id: String, val name: String, val rank: Int, val point: Double)
