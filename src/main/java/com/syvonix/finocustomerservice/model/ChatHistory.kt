/*
 * One chat history entry; content stays a Gson JsonElement, so its shape is not fixed.
 */
package com.syvonix.finocustomerservice.model

import com.google.gson.JsonElement

data class ChatHistory(
        val ts: Long,
        val sender: String,
        val displayname: String,
        val room_id: String,
        val content: JsonElement,
        val state_key: String
)
