/*
 * Wraps one name string as its only field.
 */
package com.syvonix.finocustomerservice.model

data class MergeKnowledgeReq (
        val name: String
)
