/*
 * Pairs a type string, such as the constants below, with a FeedContentData payload holding that
 * block's content.
 */
package com.syvonix.finocustomerservice.model

data class FeedContentDetail(
    val type:String,
    val data: FeedContentData,
) {
    companion object{
        const val TYPE_RICH_TEXT = "RICH_TEXT"
        const val TYPE_IMAGE = "IMAGE"
        const val TYPE_VIDEO = "VIDEO"
        const val TYPE_LINK = "LINK"
        const val TYPE_INDUSTRY = "INDUSTRY"
    }
}
