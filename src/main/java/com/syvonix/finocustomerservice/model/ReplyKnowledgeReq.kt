/*
 * Takes standard, orderId, answer and staffId as required strings; groupId, tags, beginTime and
 * endTime are nullable without defaults, so callers must pass null explicitly.
 */
package com.syvonix.finocustomerservice.model

data class ReplyKnowledgeReq(val standard: String, val orderId: String, val answer: String,
                             val staffId: String, val groupId: String?, val tags: List<String>?,
                             val beginTime: Long?, val endTime: Long?)
