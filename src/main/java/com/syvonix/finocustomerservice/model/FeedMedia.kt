/*
 * Describes a media item by an optional netdiskId plus its width and height.
 */
package com.syvonix.finocustomerservice.model

data class FeedMedia(
    val netdiskId: String?,
    val width: Int,
    val height: Int,
)
