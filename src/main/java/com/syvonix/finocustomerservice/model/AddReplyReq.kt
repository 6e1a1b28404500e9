package com.syvonix.finocustomerservice.model

/**
 * A quick reply added to the staff's list.
 */
data class AddReplyReq(val content: String)
