/*
 * Pairs a type string with the caller's personal Rank and a list of top Rank entries.
 */
package com.syvonix.finocustomerservice.model

data class RankInfo(val type: String, val personal: Rank, val tops: List<Rank>)
