/*
 * Shared response shape: an integer error code, error text and service name.
 */
package com.syvonix.finocustomerservice.model

data class CommonRsp(
    val errorCode: Int,
    val error: String,
    val service: String
)
