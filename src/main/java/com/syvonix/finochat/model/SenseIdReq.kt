/*
 * Wraps one query string, which is the only field compared for equality.
 */
package com.syvonix.finochat.model

data class SenseIdReq(
        val queryString: String
)
