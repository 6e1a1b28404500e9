package com.syvonix.finochat.conversation.model

/**
 * A row of the conversation lists; type picks its view: 0 room summary, 1 network error,
 * 2 category, 3 custom summary.
 */
abstract class BaseModel(val type: Int)
