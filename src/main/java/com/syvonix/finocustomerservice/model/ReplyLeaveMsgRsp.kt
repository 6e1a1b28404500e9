/*
 * Immutable data holder wrapping a single non-null result string.
 */
package com.syvonix.finocustomerservice.model

data class ReplyLeaveMsgRsp(val result: String)
