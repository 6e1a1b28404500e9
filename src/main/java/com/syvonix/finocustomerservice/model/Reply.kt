/*
 * Holds one reply text with its rid and a Boolean system flag, all non-null.
 */
package com.syvonix.finocustomerservice.model

data class Reply(val reply: String, val rid: String, val system: Boolean)
