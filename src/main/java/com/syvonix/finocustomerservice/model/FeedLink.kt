/*
 * Holds a link preview's description, domain, image, protocol, title, URL and optional cover.
 */
package com.syvonix.finocustomerservice.model

data class FeedLink(
    val description: String,
    val domain: String,
    val image: String,
    val proto: String,
    val title: String,
    val url: String,
    val cover: FeedMedia?
)
