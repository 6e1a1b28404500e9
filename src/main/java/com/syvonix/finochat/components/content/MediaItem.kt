/*
 * Immutable record of one media entry: id, MIME type, size, data and date taken.
 */
package com.syvonix.finochat.components.content

data class MediaItem(val id: Long, val mimeType: String, val size: Long, val data: String, val dateTaken: Long)
