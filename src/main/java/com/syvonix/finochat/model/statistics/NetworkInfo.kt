/*
 * Immutable record of four required network strings, with value-based equality and copy().
 */
package com.syvonix.finochat.model.statistics

data class NetworkInfo(
    val network: String,
    val carrier: String,
    val app_local_ip: String,
    val outside_ip: String
)
