/*
 * Wraps a non-null List of Reply values; an empty list is still a valid instance.
 */
package com.syvonix.finocustomerservice.model

data class Replies(val replies: List<Reply>)
