package com.syvonix.finocustomerservice.model

/**
 * The id the server gave the added quick reply.
 */
data class AddReplyRsp(val rid: String)
