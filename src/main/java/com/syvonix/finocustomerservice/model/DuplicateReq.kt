/*
 * Request asking whether a similar question already exists.
 */
package com.syvonix.finocustomerservice.model

data class DuplicateReq(
    val question: String     // 问题
)
