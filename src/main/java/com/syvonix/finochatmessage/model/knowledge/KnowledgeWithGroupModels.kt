package com.syvonix.finochatmessage.model.knowledge

/**
 * The response of a knowledge search (swan/knowledge/search): the matches of one page and the
 * knowledge groups the keyboard's search panel shows as tabs.
 */
data class KnowledgeWithGroupModels(val result: Result, val groups: List<String>? = null)

/** total counts every match; source holds the page asked for. */
data class Result(val total: Int, val source: List<Source>?)
