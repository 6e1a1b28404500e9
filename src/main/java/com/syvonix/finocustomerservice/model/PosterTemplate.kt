/*
 * Immutable holder of a poster's fields: person details, text, a Payload, tips, QR code, applet
 * name and an optional company name.
 */
package com.syvonix.finocustomerservice.model

data class PosterTemplate(
        val avatar: String,
        val name: String,
        val roleName: String,
        val department: String,
        val text: String,
        val payload: Payload,
        val tips: String,
        val qrCode: String,
        val appletName: String,
        val companyName: String?
)
