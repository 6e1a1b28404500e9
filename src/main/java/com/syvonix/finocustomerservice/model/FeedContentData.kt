/*
 * Payload of one content block, with a separate nullable slot for each kind of content.
 */
package com.syvonix.finocustomerservice.model

data class FeedContentData(
    val images: List<FeedMedia>?,
    val rich: RichData?,
    val video: FeedMedia?,
    val link: FeedLink?,
    val industry: IndustryData?,
)
