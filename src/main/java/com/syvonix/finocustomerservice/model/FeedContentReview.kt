/*
 * Wraps the review text that FeedContent holds in its review field.
 */
package com.syvonix.finocustomerservice.model

data class FeedContentReview(
    val content:String
)
