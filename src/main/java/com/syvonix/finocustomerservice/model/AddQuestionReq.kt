package com.syvonix.finocustomerservice.model

/**
 * A question added to a consult order (swan/workorder question).
 */
data class AddQuestionReq(val dispatchMode: String, val orderId: String, val question: String)
