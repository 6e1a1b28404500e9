/*
 * Immutable holder for four strings: app type, terminal, platform and domain.
 */
package com.syvonix.finochat.repository.model

data class ConsumerUserMeta(
    val appType:String,
    val terminal:String,
    val platform:String,
    val domain:String
)
