/*
 * Holds only a knowledgeId string, so equality and hashCode depend on that single field.
 */
package com.syvonix.finocustomerservice.model

data class ReplyKnowledgeRsp(val knowledgeId: String)
