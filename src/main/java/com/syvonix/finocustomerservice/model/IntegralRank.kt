/*
 * Holds a ranking list together with the time window it covers.
 */
package com.syvonix.finocustomerservice.model

data class IntegralRank(
    val startTime: Long, // 开始时间
    val endTime: Long, // 结束时间
    val ranking: List<RankItem> // 排行榜数据
)
