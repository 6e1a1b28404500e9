/*
 * Plain data holder with three integer fields: n, nModified and ok.
 */
package com.syvonix.finocustomerservice.model

data class MergeKnowledgeRsp(
        val n: Int,
        val nModified: Int,
        val ok: Int
)
