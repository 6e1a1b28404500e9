/*
 * Pairs a staff id with the knowledge id to be closed.
 */
package com.syvonix.finocustomerservice.model

data class CloseKnowledgeReq(
        val staffId: String,
        val knowledgeId: String
)
