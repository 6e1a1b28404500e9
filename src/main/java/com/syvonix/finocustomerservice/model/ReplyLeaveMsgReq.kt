/*
 * Groups non-null staffId, orderId and answer strings; none has a default, so all three must be
 * given.
 */
package com.syvonix.finocustomerservice.model

data class ReplyLeaveMsgReq(val staffId: String, val orderId: String, val answer: String)
