/*
 * Holds one knowledge-base question with its answer, group, owner, timestamps, availability flag
 * and status string, while relevance, validity, words and sensitiveWord stay as raw Gson JSON
 * trees.
 */
package com.syvonix.finocustomerservice.model

import com.google.gson.JsonElement
import com.google.gson.JsonObject

data class KnowledgeQuestion (
    val standard: String,
    val answer: String,
    val relevance: JsonElement,
    val group: String,
    val groupName: String,
    val userId: String,
    val validity: JsonObject,
    val available: Boolean,
    val createTimeDate: String,
    val updateTimeDate: String,
    val words: JsonElement,
    val sensitiveWord: JsonObject,
    val status: String
) {

    companion object {
        const val STATE_PASS = "Pass"
        const val STATE_REFUSED = "Refused"
        const val STATE_AUDITS = "Audits"
    }
}
