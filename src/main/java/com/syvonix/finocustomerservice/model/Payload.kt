/*
 * Holds a required type string and an optional title, icon and image URL.
 */
package com.syvonix.finocustomerservice.model

data class Payload(
        val type: String,
        val title: String?,
        val icon: String?,
        val imageUrl: String?
)
