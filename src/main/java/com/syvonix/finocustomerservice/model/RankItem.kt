/*
 * Describes a ranking row with staff id and name, a Double point total and an integer ranking.
 */
package com.syvonix.finocustomerservice.model

data class RankItem(val staffId: String, val staffName: String, val point: Double, val ranking: Int)
