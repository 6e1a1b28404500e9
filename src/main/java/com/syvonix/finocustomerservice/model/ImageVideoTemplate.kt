/*
 * Display fields for an image or video entry; only imageUrl and companyName may be null.
 */
package com.syvonix.finocustomerservice.model

data class ImageVideoTemplate(
    val avatar: String,
    val name: String,
    val time: String,
    val text: String,
    val isVideo: Boolean,
    val imageUrl: String?,
    val linkTitle: String,
    val linkIcon: String,
    val companyName: String?
)
